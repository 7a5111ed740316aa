/*
 * Owns one process-wide SQLite connection: getInstance creates the helper on first call and opens
 * the writable database, storing both in static fields that every query method then uses. onCreate
 * runs the statements supplied by MtDatabaseCreator, and onUpgrade drops tables before recreating
 * them through onCreate. The remaining methods are thin wrappers over SQLiteDatabase on which
 * DatabaseManager builds its queries.
 */
package com.brivirio.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivirio.util.db.DatabaseMt.DatabaseDefine;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final String TAG = DatabaseHelper.class.getSimpleName();

    private static DatabaseHelper instance;
    private static SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        super(context,
                DatabaseCreator.DB_NAME,
                null,
                DatabaseCreator.DB_VERSION);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Lazily created; later calls ignore context and return the existing helper until close resets
     * instance to null.
     */
    public final static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
            db = instance.getWritableDatabase();
        }
        return instance;
    }

    @Override
    public void close() {
        // Closes the static connection and clears instance, so the next getInstance builds a fresh
        // helper and opens a new connection.
        if (instance != null)
            db.close();

        instance = null;
    }

    public boolean isOpen() {
        if (db != null)
            return db.isOpen();
        else
            return false;
    }

    public Cursor get(String database, String[] columns) {

        return db.query(database, columns, null, null, null, null, null);
    }

    public Cursor get(String rawSql) {
        return db.rawQuery(rawSql, null);
    }

    public long insert(String table, ContentValues cv) {
        return db.insert(table, null, cv);
    }

    public int update(String table, ContentValues values, String where) {
        return db.update(table, values, where, null);
    }

    public int delete(String table, String bookId) {
        // The book id is bound to the bid placeholder as a value rather than spliced into the SQL
        // text.
        return db.delete(table, "bid=?", new String[]{bookId});
    }

    public void delete(String query) {
        db.execSQL("delete from " + query);
    }

    public void exec(String query) {
        db.execSQL(query);
    }

    //데이터 베이스 생성
    @Override public void onCreate(SQLiteDatabase db) {
        // Uses the db argument, not the static field, because SQLiteOpenHelper calls this while
        // getInstance is still opening the connection and the static field is not yet set;
        // statements run in array order.
        MtDatabaseCreator create = new MtDatabaseCreator();
        String sql[] = create.getCreateTablesStmt();

        if (sql != null && sql.length > 0) {
            for (int i = 0; i < sql.length; i++) {
                db.execSQL(sql[i]);
            }
        }
    }

    //업데이트 (스키마 변경 등)
    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Every upgrade discards stored SMS rows; the good table is dropped only when coming from
        // version 3, and onCreate then recreates the tables.
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseDefine.TABLE_SMS);

        if(oldVersion == 3)
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseDefine.TABLE_GOOD);

        onCreate(db);
    }
}
