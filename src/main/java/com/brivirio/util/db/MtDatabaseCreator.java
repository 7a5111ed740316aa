/*
 * Supplies the CREATE TABLE statements for the SMS and good tables, built from the DatabaseDefine
 * names; DatabaseHelper.onCreate executes them in the returned order.
 */
package com.brivirio.util.db;

import com.brivirio.util.db.DatabaseMt.DatabaseDefine;

public class MtDatabaseCreator implements DatabaseCreator {

    private final String CREATE_TABLE = "CREATE TABLE ";

    /**
     * smsindex is the local autoincrement key; serverindex is required and is the value the
     * manager orders by, bounds inserts with and joins on.
     */
    private final String TABLE_CREATE_SMS =
            CREATE_TABLE + DatabaseDefine.TABLE_SMS + " ( " +
                    DatabaseDefine.SMS_INDEX + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    DatabaseDefine.SMS_SENDER + " INT, " +
                    DatabaseDefine.SMS_BOOKID + " VARCHAR(10), " +
                    DatabaseDefine.SMS_DATE + " VARCHAR(20), " +
                    DatabaseDefine.SMS_TEXT + " VARCHAR(255), " +
                    DatabaseDefine.SMS_SERVER_INDEX + " INTEGER NOT NULL );";

    /**
     * The UNIQUE constraint on sid allows at most one rating row per server index, which is why
     * goodInsert looks the sid up before inserting.
     */
    private final String TABLE_CREATE_GOOD =
            CREATE_TABLE + DatabaseDefine.TABLE_GOOD + " ( " +
                    DatabaseDefine.GOOD_INDEX + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    DatabaseDefine.GOOD_GOOD + " CHAT(1), " +
                    DatabaseDefine.GOOD_BAD + " CHAT(1), " +
                    DatabaseDefine.GOOD_SID + " INTEGER NOT NULL , " +
                    "CONSTRAINT servier_index UNIQUE(" + DatabaseDefine.GOOD_SID + ")" + " );";

    @Override
    public String[] getCreateTablesStmt() {

        String[] stmt = {TABLE_CREATE_SMS, TABLE_CREATE_GOOD};

        return stmt;
    }
}
