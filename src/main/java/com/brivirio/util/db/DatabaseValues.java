/*
 * Maps an SmsData into ContentValues for the SMS table and for the good table; DatabaseManager
 * passes these to the helper's insert and update.
 */
package com.brivirio.util.db;

import android.content.ContentValues;

import com.brivirio.data.SmsData;
import com.brivirio.util.db.DatabaseMt.DatabaseDefine;

public class DatabaseValues {

    public ContentValues getSms(SmsData smsData, String bookId) {

        ContentValues cv = new ContentValues();

        cv.put(DatabaseDefine.SMS_SERVER_INDEX, smsData.serverIndex);
        cv.put(DatabaseDefine.SMS_SENDER, smsData.nSender);
        cv.put(DatabaseDefine.SMS_DATE, smsData.strDate);
        cv.put(DatabaseDefine.SMS_TEXT, smsData.strText);
        // The book id comes from the argument, not from smsData.
        cv.put(DatabaseDefine.SMS_BOOKID, bookId);

        return cv;
    }

    public ContentValues getGood(SmsData d) {

        ContentValues cv = new ContentValues();

        // sid takes serverIndex, so the rating joins to the SMS row that has the same serverindex.
        cv.put(DatabaseDefine.GOOD_SID, d.serverIndex);
        cv.put(DatabaseDefine.GOOD_GOOD, d.strGood);
        cv.put(DatabaseDefine.GOOD_BAD, d.strBad);

        return cv;
    }


}
