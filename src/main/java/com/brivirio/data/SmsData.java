/*
 * Holds one chat message, filled either from server JSON (server id, good/bad marks, voice state
 * and help) or from a local database row through a Cursor. A row whose text starts with
 * UDefine.SMS_IMAGE is an image message. An image from sender 1 whose text contains "?lips=" is a
 * paid image, and the price after that marker is split off into nLips.
 */
package com.brivirio.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.brivirio.util.UDefine;
import com.jijon.util.UJson;
import com.jijon.util.UUtil;

import org.json.JSONObject;

public class SmsData {

    /**
     * Values stored in nSender; the Cursor path checks 1 directly for paid images.
     */
    public static final int SENDER_ME = 0;
    public static final int SENDER_YOU = 1;


    public int nIndex = 0;
    public int nSender = 0;
    public int nLips = 0;
    public String strDate = "";
    public String strText = "";
    public String strImage = "";
    public String strGood = "";
    public String strBad = "";

    public String strVoiceFile = "";    // audio file url
    /**
     * -1 means no voice file is selected.
     */
    public int nVoiceIndex = -1;      // voice file list index
    public String strVoiceHelp = "";    // audio file help
    public boolean isImage = false;
    public boolean isPaid = false;

    public long serverIndex;
    /**
     * -1 means the JSON had no "voicestate".
     */
    public int nVState = -1;

    /**
     * Fills only server-side fields; the index, sender, date and text keep their current values.
     */
    public void setData(JSONObject jsonObject) {
        serverIndex = UJson.getLong(jsonObject, "sid", 0L);
        strGood = UJson.getString(jsonObject, "good", "");
        strBad = UJson.getString(jsonObject, "bad", "");
        nVState = UJson.getInt(jsonObject, "voicestate", -1);
        strVoiceHelp = UJson.getString(jsonObject, "voicehelp", "");
    }


    /**
     * Reads the Cursor's current row, so the caller must position it first. Empty good or bad
     * columns become "N".
     */
    public void setData(Cursor csr) {
        nIndex = csr.getInt(csr.getColumnIndex("smsindex"));
        nSender = csr.getInt(csr.getColumnIndex("smssender"));
        strDate = csr.getString(csr.getColumnIndex("smsdate"));
        strText = csr.getString(csr.getColumnIndex("smstext"));
        serverIndex = csr.getLong(csr.getColumnIndex("serverindex"));
        // Good
        strGood = csr.getString(csr.getColumnIndex("good"));
        if (TextUtils.isEmpty(strGood)) {
            strGood = "N";
        }
        // Bad
        strBad = csr.getString(csr.getColumnIndex("bad"));
        if (TextUtils.isEmpty(strBad)) {
            strBad = "N";
        }

        // Only a prefix at position 0 marks an image. replaceAll removes every match of the
        // prefix, read as a regular expression, to leave the image path.
        if (strText.indexOf(UDefine.SMS_IMAGE) == 0) {
            strImage = strText.replaceAll(UDefine.SMS_IMAGE, "");
            isImage = true;
        }
        // For example, text made of the prefix and then "a.jpg?lips=30", from sender 1, gives
        // isPaid true, nLips 30 and strImage "a.jpg". The number is taken after the last "?lips=".
        if (nSender == 1 && isImage == true) {
            if (strText.indexOf("?lips=") > 0) {
                isPaid = true;
                nLips = UUtil.getInteger(strText.substring(
                        strText.lastIndexOf("?lips=") + 6, strText.length()));
                strImage = strImage.substring(0, strImage.lastIndexOf("?lips="));
            }
        }
    }

    /**
     * Debug text that leaves out the voice file, voice index and isPaid.
     */
    public String toString() {
        StringBuffer strBuffer = new StringBuffer();

        strBuffer.append(" nIndex : " + nIndex);
        strBuffer.append("\n nSender : " + nSender);
        strBuffer.append("\n nLips : " + nLips);
        strBuffer.append("\n strDate : " + strDate);
        strBuffer.append("\n strText : " + strText);
        strBuffer.append("\n strImage : " + strImage);
        strBuffer.append("\n strGood : " + strGood);
        strBuffer.append("\n strBad : " + strBad);
        strBuffer.append("\n isImage : " + isImage);
        strBuffer.append("\n serverIndex : " + serverIndex);
        strBuffer.append("\n nVState : " + nVState);
        strBuffer.append("\n strVoiceHelp : " + strVoiceHelp);

        return strBuffer.toString();
    }

}
