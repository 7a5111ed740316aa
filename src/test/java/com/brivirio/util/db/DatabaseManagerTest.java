/*
 * Checks DatabaseManager against the Robolectric application's database: messages are stored under
 * a room key, read back in pages by server index with their rating letter, and deleted per room.
 * sms builds a message with a fixed date, and texts flattens a page into index, text and rating,
 * so a whole page is compared as one string.
 */
package com.brivirio.util.db;

import static org.junit.Assert.assertEquals;

import com.brivirio.data.SmsData;
import com.brivirio.util.UDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private static SmsData sms(long serverIndex, int sender, String text) {
        SmsData d = new SmsData();
        d.serverIndex = serverIndex;
        d.nSender = sender;
        d.strDate = "01-02 03:04:05";
        d.strText = text;
        return d;
    }

    private static String texts(List<SmsData> list) {
        StringBuilder sb = new StringBuilder();
        // strGood follows the text directly; the asserts expect N for messages never rated and Y
        // where goodInsert rated one.
        for (SmsData d : list) sb.append(d.serverIndex).append(':').append(d.strText).append(d.strGood).append(' ');
        return sb.toString().trim();
    }

    // The chat room stores each message after the server accepts it, then pages the room's
    // messages oldest first: new ones after the last shown index, older ones before the first.
    @Test
    public void storesMessagesAndReadsThemBackAsTheChatRoomPages() {
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        db.smsInsert(sms(1, SmsData.SENDER_YOU, "hi"), "7");
        db.smsInsert(sms(2, SmsData.SENDER_ME, "it's me"), "7");
        db.smsInsert(sms(3, SmsData.SENDER_YOU, "bye"), "7");
        // Repeating server index 2 in room 7 neither replaces nor adds a row: the page below still
        // reads "it's me" at index 2.
        db.smsInsert(sms(2, SmsData.SENDER_YOU, "stale"), "7");
        db.smsInsert(sms(9, SmsData.SENDER_YOU, "other room"), "8");
        // rated sets only the server index and the two letters, so the rating reaches the message
        // through its index.
        db.goodInsert(rated(2));

        assertEquals(3, db.getLastIndex("7"));
        assertEquals(1, db.getFirstIndex("7"));
        List<SmsData> all = db.getSmsData("7", "DB_INSERT", 0);
        assertEquals("1:hiN 2:it's meY 3:byeN", texts(all));
        assertEquals(SmsData.SENDER_ME, all.get(1).nSender);
        // With DB_INSERT the index is an exclusive lower bound: after 2 only 3 returns, and 0
        // returns the whole room.
        assertEquals("3:byeN", texts(db.getSmsData("7", "DB_INSERT", 2)));
        // With DB_RESTORATION it is an exclusive upper bound: before 3 gives 1 and 2, still oldest
        // first.
        assertEquals("1:hiN 2:it's meY", texts(db.getSmsData("7", "DB_RESTORATION", 3)));

        db.smsDelete("7");
        assertEquals(0, db.getSmsData("7", "DB_INSERT", 0).size());
        // Deleting room 7 leaves room 8's message, index 9, in place.
        assertEquals(9, db.getLastIndex("8"));
    }

    // A sync adds newer messages and a restoration older ones in bulk; they read back as a
    // single insert does, an image message with its plain file name.
    @Test
    public void bulkInsertsReadBackLikeSingleOnes() {
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        db.smsInsert(sms(5, SmsData.SENDER_YOU, "hi"), "7");
        // The bulk inserts take rows built by DatabaseValues.getSms for the room, not SmsData
        // objects.
        db.smsAllInsert(Arrays.asList(new DatabaseValues().getSms(sms(6, SmsData.SENDER_YOU, UDefine.SMS_IMAGE + "photo.png"), "7")), "7");
        db.smsRestorationInsert(Arrays.asList(new DatabaseValues().getSms(sms(4, SmsData.SENDER_ME, "old"), "7")), "7");

        List<SmsData> all = db.getSmsData("7", "DB_INSERT", 0);
        assertEquals("4:oldN 5:hiN 6:" + UDefine.SMS_IMAGE + "photo.pngN", texts(all));
        for (SmsData d : all) assertEquals("01-02 03:04:05", d.strDate);
        // The image message keeps the UDefine.SMS_IMAGE prefix in strText, while strImage holds
        // only the file name after it.
        assertEquals("photo.png", all.get(2).strImage);
    }

    private static SmsData rated(long serverIndex) {
        SmsData d = new SmsData();
        d.serverIndex = serverIndex;
        d.strGood = "Y";
        d.strBad = "N";
        return d;
    }
}
