/*
 * Reads and writes SMS rows and their good/bad ratings through the shared DatabaseHelper, per book
 * id. SMS queries LEFT JOIN the SMS table's serverindex to the good table's sid, so each message
 * row carries rating columns when a rating exists. Server indexes order everything: getLastIndex
 * and getFirstIndex find a book's highest and lowest positive index, and the bulk insert methods
 * use those bounds to add only newer rows or, in the restoration variants, only older ones.
 * Cursors are closed in finally blocks, and read errors are swallowed, so lookups fall back to 0,
 * an empty list or null.
 */
package com.brivirio.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brivirio.data.SmsData;
import com.brivirio.util.db.DatabaseMt.DatabaseDefine;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {

    private final int LIMITCOUNT = 40;

    private final String TAG = DatabaseManager.class.getSimpleName();

    /**
     * Shared helper; destroy sets it to null, after which every write method returns without doing
     * anything.
     */
    private DatabaseHelper db;

    private Context mContext;

    public DatabaseManager(Context context) {
        mContext = context;
        // On first use getInstance opens the writable database, which is when SQLiteOpenHelper
        // runs onCreate or onUpgrade.
        db = DatabaseHelper.getInstance(context);
    }

    public void destroy() {
        // Closing acts on the shared static connection, so it affects every other user of
        // DatabaseHelper until the next getInstance call builds a new one.
        if (db != null) {
            db.close();
            db = null;
        }
    }

    // SQL 문자열 리터럴용 작은따옴표 이스케이프
    private static String escape(Object value) {
        // Doubling each quote keeps the value inside one SQL literal: it's becomes it''s. A null
        // Object becomes the text null through String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns the highest positive serverindex stored for bookId, or 0 when the book has no such
     * row or the query fails. For stored rows 0, 5 and 9 it returns 9; rows with index 0 are
     * excluded, so they never raise the bound used by smsInsert and smsAllInsert.
     */
    public long getLastIndex(String bookId) {

        ArrayList<SmsData> lastIndex = new ArrayList<>();
        String query = "SELECT * FROM " + DatabaseDefine.TABLE_SMS + " T1" +
                " LEFT JOIN  " + DatabaseDefine.TABLE_GOOD + " T2 " +
                "on T1." + DatabaseDefine.SMS_SERVER_INDEX + " = " + "T2." + DatabaseDefine.GOOD_SID +
                " WHERE "+"T1." + DatabaseDefine.SMS_BOOKID + "=" + "'"+escape(bookId)+"'" +
                " and T1." + DatabaseDefine.SMS_SERVER_INDEX + " > 0"+
                " ORDER BY T1." + DatabaseDefine.SMS_SERVER_INDEX + " DESC" +
                " limit 1";
        Cursor cursor = null;

        try {

            cursor = db.get(query);

            // moveToFirst is false on an empty result, so getSmsData only runs with at least one
            // row; with limit 1 its list holds exactly that row.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                lastIndex = getSmsData(cursor);
            }
        }catch (Exception e) {

        }finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return (lastIndex != null && lastIndex.size() > 0) ? lastIndex.get(0).serverIndex : 0;
    }

    /**
     * Same join as getLastIndex but sorted ascending, so it yields the lowest positive
     * serverindex; for rows 0, 5 and 9 it returns 5. smsRestorationInsert uses it as the upper
     * bound for older rows.
     */
    public long getFirstIndex(String bookId) {

        ArrayList<SmsData> lastIndex = new ArrayList<>();
        String query = "SELECT * FROM " + DatabaseDefine.TABLE_SMS + " T1" +
                " LEFT JOIN  " + DatabaseDefine.TABLE_GOOD + " T2 " +
                "on T1." + DatabaseDefine.SMS_SERVER_INDEX + " = " + "T2." + DatabaseDefine.GOOD_SID +
                " WHERE "+"T1." + DatabaseDefine.SMS_BOOKID + "=" + "'"+escape(bookId)+"'" +
                " and T1." + DatabaseDefine.SMS_SERVER_INDEX + " > 0"+
                " ORDER BY T1." + DatabaseDefine.SMS_SERVER_INDEX + " ASC" +
                " limit 1";
        Cursor cursor = null;

        try {

            cursor = db.get(query);

            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                lastIndex = getSmsData(cursor);
            }
        }catch (Exception e) {

        }finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return (lastIndex != null && lastIndex.size() > 0) ? lastIndex.get(0).serverIndex : 0;
    }

    //good 테이블에서 가장 큰 sid
    public long getGoodLastId(String bookId) {

        // No WHERE clause is applied, so this is the largest sid over all rows of the good table;
        // an empty table or a failed query gives 0.
        String query = "SELECT * FROM " + DatabaseDefine.TABLE_GOOD + " ORDER BY " + DatabaseDefine.GOOD_SID + " DESC" +
                " limit 1";
        Cursor cursor = null;
        long lastId = 0;

        try {

            cursor = db.get(query);

            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                lastId = cursor.getInt(cursor.getColumnIndex(DatabaseDefine.GOOD_SID));
            }
        }catch (Exception e) {

        }finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return lastId;
    }

    //good 테이블에서 가장 작은 sid
    public long getGoodFirstId(String bookid) {
        // Ascending variant: the smallest sid in the good table, used by goodRestorationInsert as
        // its upper bound; 0 when the table is empty.
        String query = "SELECT * FROM " + DatabaseDefine.TABLE_GOOD + " ORDER BY " + DatabaseDefine.GOOD_SID + " ASC" +
                " limit 1";
        Cursor cursor = null;
        long lastId = 0;

        try {

            cursor = db.get(query);

            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                lastId = cursor.getInt(cursor.getColumnIndex(DatabaseDefine.GOOD_SID));
            }
        }catch (Exception e) {

        }finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return lastId;
    }

    //주어진 sid가 good 테이블에 있으면 그 sid, 없으면 0
    public long getGoodSid(String objectId) {
        // objectId is compared as a quoted literal against the INTEGER sid column; SQLite applies
        // numeric affinity to the literal, so '42' matches sid 42.
        String query = "SELECT * FROM " + DatabaseDefine.TABLE_GOOD +
                " WHERE "+
                DatabaseDefine.GOOD_SID + "=" + "'"+escape(objectId)+"'" +
                " limit 1 ";
        Cursor cursor = null;
        long sid = 0;

        try {
            cursor = db.get(query);

            if(cursor.moveToFirst() && cursor.getCount() > 0) {
                sid = cursor.getLong(cursor.getColumnIndex(DatabaseDefine.GOOD_SID));
            }
        }catch (Exception e) {

        }finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return sid;
    }

    /**
     * Returns up to 1000 messages of bookId on one side of serverIndex: below it when opcode is
     * DB_RESTORATION, above it for any other opcode. Sorting descending means the limit keeps the
     * 1000 highest matching indexes, which getSmsData(Cursor) then reverses into ascending order;
     * with stored 1..3000, restoration from 2500 returns 1500..2499. An empty result gives an
     * empty list, a failed query null, and opcode must not be null because equals runs outside the
     * try block.
     */
    public List<SmsData> getSmsData(String bookId, String opcode, long serverIndex) {

        String queryAdd = "";

        if (opcode.equals("DB_RESTORATION")) {
            queryAdd = " and " + DatabaseDefine.SMS_SERVER_INDEX + " < " + "'" + serverIndex + "' ";
        } else {
            queryAdd = " and " + DatabaseDefine.SMS_SERVER_INDEX + " > " + "'" + serverIndex + "' ";
        }

        ArrayList<SmsData> smsArray = null;
        String query = "SELECT * FROM " + DatabaseDefine.TABLE_SMS + " T1" +
                " LEFT JOIN  " + DatabaseDefine.TABLE_GOOD + " T2 " +
                "on T1." + DatabaseDefine.SMS_SERVER_INDEX + " = " + "T2." + DatabaseDefine.GOOD_SID +
                " WHERE "+"T1." + DatabaseDefine.SMS_BOOKID + "=" + "'"+escape(bookId)+"' " +
                queryAdd +
                " ORDER BY T1." + DatabaseDefine.SMS_SERVER_INDEX + " DESC" +
                " limit 1000";
        Cursor cursor = null;

        try {
            cursor =  db.get(query);

            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                smsArray = getSmsData(cursor);
            } else {
                smsArray = new ArrayList<>();
            }
        }catch (Exception e) {

        }finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return smsArray;
    }

    /**
     * Builds one SmsData per row, filled by setData at the cursor's current row, and inserts each
     * at index 0, which reverses cursor order: a descending result 9, 5, 2 becomes the list 2, 5,
     * 9. It rewinds with moveToFirst itself, so the cursor's incoming position does not matter.
     */
    protected ArrayList<SmsData> getSmsData(Cursor cursor) {

        ArrayList<SmsData> smsArray = new ArrayList<>();
        int cnt = cursor.getCount();
        cursor.moveToFirst();

        for (int i = 0; i < cnt; i++) {
            SmsData d = new SmsData();
            d.setData(cursor);
            smsArray.add(0, d);
            cursor.moveToNext();
        }

        return smsArray;
    }

    /**
     * Inserts one message only if its serverIndex is above the book's current highest, or if it is
     * 0. With a stored maximum of 120, index 121 is inserted, 120 and 50 are skipped, and 0 is
     * always inserted without moving the bound.
     */
    public void smsInsert(SmsData smsData, String bookId) {

        if (db == null || !db.isOpen())
            return;

        if (getLastIndex(bookId) < smsData.serverIndex) {
            db.insert(DatabaseDefine.TABLE_SMS, new DatabaseValues().getSms(smsData, bookId));
        } else {
            if(smsData.serverIndex == 0) {
                db.insert(DatabaseDefine.TABLE_SMS, new DatabaseValues().getSms(smsData, bookId));
            }
        }
    }

    /**
     * Builds one multi-row INSERT from only the rows whose server index is below the book's lowest
     * stored positive index, keeping input order. When the book has no positive index the bound is
     * 0, so rows with index 0 or above are skipped; nothing runs if no row qualifies.
     */
    public void smsRestorationInsert(List<ContentValues> dataAdaptersList, String bookId) {

        if (db == null || !db.isOpen())
            return;

        long lastIndex = getFirstIndex(bookId);

        // Column names are written as single-quoted strings, which SQLite accepts as identifiers
        // in a column list.
        String query = "INSERT INTO " + DatabaseDefine.TABLE_SMS + " ('" + DatabaseDefine.SMS_DATE + "', '" + DatabaseDefine.SMS_SERVER_INDEX +"', '" + DatabaseDefine.SMS_SENDER +
                    "', '" + DatabaseDefine.SMS_BOOKID + "', '" + DatabaseDefine.SMS_TEXT + "' ) VALUES ";

        boolean isDataExists = false;

        for (int i = 0; i < dataAdaptersList.size(); i++) {

            ContentValues cv = dataAdaptersList.get(i);

            // The cast requires each ContentValues to hold its server index as a Long; another
            // type or a missing value throws while the loop runs, before any SQL is executed.
            if (lastIndex > (Long) cv.get(DatabaseDefine.SMS_SERVER_INDEX)) {
                if (isDataExists) {
                    // The comma goes before every tuple after the first, giving VALUES
                    // (...),(...),(...).
                    query = query + ",";
                }

                // Text values pass through escape; the server index is written from its Long text.
                // A sender of 7 becomes '7', which the INT column's affinity stores as the number
                // 7.
                query = query + "('" + escape(cv.get(DatabaseDefine.SMS_DATE)) + "' , '" +
                        cv.get(DatabaseDefine.SMS_SERVER_INDEX) +
                        "' , " + "'" + escape(cv.get(DatabaseDefine.SMS_SENDER)) + "'" +
                        " , " + "'" + escape(cv.get(DatabaseDefine.SMS_BOOKID)) + "'" +
                        " , " + "'" + escape(cv.get(DatabaseDefine.SMS_TEXT)) + "'" + ")";

                isDataExists = true;
            }
        }

        // Skipping exec when nothing qualified avoids an INSERT ... VALUES with no tuples, which
        // SQLite rejects as a syntax error.
        if (isDataExists) {
            db.exec(query);
        }
    }

    /**
     * Counterpart of smsRestorationInsert for newer data: only rows above the book's highest
     * positive index are added, all in one statement. With a stored maximum of 120 and input
     * indexes 118, 121 and 125, the statement holds two tuples, 121 and 125; an empty book gives a
     * bound of 0, so every positive index is accepted.
     */
    public void smsAllInsert(List<ContentValues> dataAdaptersList, String bookId) {

        if (db == null || !db.isOpen())
            return;

        long lastIndex = getLastIndex(bookId);

        String query = "INSERT INTO " + DatabaseDefine.TABLE_SMS + " ('" + DatabaseDefine.SMS_DATE + "', '" + DatabaseDefine.SMS_SERVER_INDEX +"', '" + DatabaseDefine.SMS_SENDER +
                "', '" + DatabaseDefine.SMS_BOOKID + "', '" + DatabaseDefine.SMS_TEXT + "' ) VALUES ";

        boolean isDataExists = false;

        for (int i = 0; i < dataAdaptersList.size(); i++) {

            ContentValues cv = dataAdaptersList.get(i);

            if (lastIndex < (Long) cv.get(DatabaseDefine.SMS_SERVER_INDEX)) {
                if (isDataExists) {
                    query = query + ",";
                }

                query = query + "('" + escape(cv.get(DatabaseDefine.SMS_DATE)) + "' , '" +
                        cv.get(DatabaseDefine.SMS_SERVER_INDEX) +
                        "' , " + "'" + escape(cv.get(DatabaseDefine.SMS_SENDER)) + "'" +
                        " , " + "'" + escape(cv.get(DatabaseDefine.SMS_BOOKID)) + "'" +
                        " , " + "'" + escape(cv.get(DatabaseDefine.SMS_TEXT)) + "'" + ")";

                isDataExists = true;
            }
        }

        if (isDataExists) {
            db.exec(query);
        }
    }

    /**
     * Upserts the rating for data.serverIndex: getGoodSid returns that same sid when a row exists,
     * so the row is updated in place; otherwise a new row is inserted. The lookup comes first
     * because the UNIQUE constraint on sid makes a plain insert fail for an existing sid.
     */
    public void goodInsert(SmsData data) {

        if (db == null || !db.isOpen())
            return;

        if (getGoodSid(data.serverIndex + "") == data.serverIndex) {
            // The sid is written unquoted in the where clause, so it compares directly with the
            // INTEGER column.
            db.update(DatabaseDefine.TABLE_GOOD, new DatabaseValues().getGood(data), DatabaseDefine.GOOD_SID + " = " + data.serverIndex);
        } else {
            db.insert(DatabaseDefine.TABLE_GOOD, new DatabaseValues().getGood(data));
        }
    }

    /**
     * Adds ratings whose sid is below the smallest sid already in the good table, in one INSERT;
     * with no ratings stored the bound is 0, so nonnegative sids are skipped.
     */
    public void goodRestorationInsert(List<ContentValues> dataAdaptersList, String bookId) {

        if (db == null || !db.isOpen())
            return;

        long lastId = getGoodFirstId(bookId);

        String query = "INSERT INTO " + DatabaseDefine.TABLE_GOOD + " ('" + DatabaseDefine.GOOD_SID + "', '" + DatabaseDefine.GOOD_GOOD +
                "', '" + DatabaseDefine.GOOD_BAD + "' ) VALUES ";


        boolean isDataExists = false;

        for (int i = 0; i < dataAdaptersList.size(); i++) {

            ContentValues cv = dataAdaptersList.get(i);

            if (lastId > (Long) cv.get(DatabaseDefine.GOOD_SID)) {
                if (isDataExists) {
                    query = query + ",";
                }

                query = query + "(' " + cv.get(DatabaseDefine.GOOD_SID) + "'" +
                        " , " + "'" + escape(cv.get(DatabaseDefine.GOOD_GOOD)) + "'" +
                        " , " + "'" + escape(cv.get(DatabaseDefine.GOOD_BAD)) + "'" + ")";

                isDataExists = true;
            }
        }

        if (isDataExists) {
            db.exec(query);
        }
    }

    /**
     * Adds ratings whose sid is above the largest stored sid; with a stored maximum of 300 and
     * input sids 299 and 301, only 301 is inserted. If the input repeats an accepted sid, the
     * UNIQUE constraint aborts the whole statement, exec throws, and none of its tuples are
     * stored.
     */
    public void goodAllInsert(List<ContentValues> dataAdaptersList, String bookId) {

        if (db == null || !db.isOpen())
            return;

        long lastId = getGoodLastId(bookId);

        String query = "INSERT INTO " + DatabaseDefine.TABLE_GOOD + " ('" + DatabaseDefine.GOOD_SID + "', '" + DatabaseDefine.GOOD_GOOD +
                "', '" + DatabaseDefine.GOOD_BAD + "' ) VALUES ";


        boolean isDataExists = false;

        for (int i = 0; i < dataAdaptersList.size(); i++) {

            ContentValues cv = dataAdaptersList.get(i);

            if (lastId < (Long) cv.get(DatabaseDefine.GOOD_SID)) {
                if (isDataExists) {
                    query = query + ",";
                }

                query = query + "(' " + cv.get(DatabaseDefine.GOOD_SID) + "'" +
                        " , " + "'" + escape(cv.get(DatabaseDefine.GOOD_GOOD)) + "'" +
                        " , " + "'" + escape(cv.get(DatabaseDefine.GOOD_BAD)) + "'" + ")";

                isDataExists = true;
            }
        }

        if (isDataExists) {
            db.exec(query);
        }
    }


    /**
     * Removes every SMS row of bookId through the helper's bid=? delete; ratings in the good table
     * for those server indexes remain.
     */
    public void smsDelete(String bookId) {

        if (db == null || !db.isOpen())
            return;

        db.delete(DatabaseDefine.TABLE_SMS, bookId);
    }

    /**
     * Empties the SMS table for all books; the good table is left as it is.
     */
    public void allDelete() {

        if (db == null || !db.isOpen())
            return;

        db.delete(DatabaseDefine.TABLE_SMS);
    }



}
