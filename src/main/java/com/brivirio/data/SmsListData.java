/*
 * Holds one conversation entry for the message list, read from JSON. An image as the last message
 * is shown as a localized label. setNew marks the entry as new by comparing its latest message
 * index with an index the caller passes in.
 */
package com.brivirio.data;

import android.content.Context;
import android.text.TextUtils;

import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.jijon.util.UJson;

import org.json.JSONObject;

public class SmsListData {

    public static final int SENDER_ME = 0;
    public static final int SENDER_YOU = 1;

    public String strImage = "";
    public String strBookID = "";
    public String strName = "";
    public String strDate = "";
    public String strText = "";

    /**
     * Kept as text and parsed to a long only in setNew.
     */
    public String strLastIndex = "";

    public String strSms = "";

    public boolean isNew;

    public SmsListData() {
    }

    public void setData(Context context, JSONObject jsonObject) {
        strImage = UJson.getString(jsonObject, "image", "");
        strBookID = UJson.getString(jsonObject, "bid", "");
        strName = UJson.getString(jsonObject, "name", "");
        strDate = UJson.getString(jsonObject, "update_date", "");
        strText = UJson.getString(jsonObject, "last_txt", "");
        // Replaces an image path with the string resource, so the list preview shows a label
        // instead of the path.
        if (strText.indexOf(UDefine.SMS_IMAGE) == 0) {
            strText = context.getString(R.string.sms_image);
        }
        strLastIndex = UJson.getString(jsonObject, "sms_index", "");

        // Defaults to "N" when the key is missing.
        strSms = UJson.getString(jsonObject, "sms", "N");
    }

    /**
     * isNew is true only when sIndex is below the parsed last index; for example, last "120" with
     * sIndex 100 gives true, and 120 gives false. An empty index counts as 0, and a non-numeric
     * one makes Long.parseLong throw NumberFormatException.
     */
    public void setNew(long sIndex) {
        long index = 0;
        if (TextUtils.isEmpty(strLastIndex) == false) {
            index = Long.parseLong(strLastIndex);
        }

        if (sIndex < index) {
            isNew = true;
        } else {
            isNew = false;
        }

    }

    public String toString() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(" strImage : " + strImage);
        strBuffer.append(" strBookID : " + strBookID);
        strBuffer.append(" strDate : " + strDate);
        strBuffer.append(" strText : " + strText);
        strBuffer.append(" strLastIndex : " + strLastIndex);
        strBuffer.append(" isNew : " + isNew);
        return strBuffer.toString();
    }
}
