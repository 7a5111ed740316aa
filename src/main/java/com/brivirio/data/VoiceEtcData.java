/*
 * Holds one voice or extra item read from JSON. Most numeric fields arrive as strings and are
 * converted with UUtil.getInteger. The charge, adult and event flags are derived from the raw
 * values.
 */
package com.brivirio.data;

import com.jijon.util.UJson;
import com.jijon.util.UUtil;

import org.json.JSONObject;

public class VoiceEtcData {

    public int nVeid;
    public String strType;
    public int nBid;
    public int nState;
    public String strTitle;
    public int nLips;
    public int nLevel;
    public String mb_id;
    public String strFileName;
    public int nSec;

    public int nBuyCount;

    public boolean isCharge;

    public boolean isAdult;
    public boolean isEvent;

    public int nLevel_cid;

    /**
     * Only an exact "Y" in ischarge sets isCharge, and a missing key counts as "N".
     */
    public void setData(JSONObject jsnObject) {
        nVeid = UUtil.getInteger(UJson.getString(jsnObject, "uid", ""));
        strType = UJson.getString(jsnObject, "type", "");
        nBid = UUtil.getInteger(UJson.getString(jsnObject, "bid", ""));

        nState = UUtil.getInteger(UJson.getString(jsnObject, "state", ""));
        strTitle = UJson.getString(jsnObject, "title", "");
        nLips = UUtil.getInteger(UJson.getString(jsnObject, "lips", ""));

        nLevel = UUtil.getInteger(UJson.getString(jsnObject, "level", ""));
        nLevel_cid = UUtil.getInteger(UJson.getString(jsnObject, "level_cid", ""));
        mb_id = UJson.getString(jsnObject, "mb_id", "");

        strFileName = UJson.getString(jsnObject, "filename", "");
        nSec = UUtil.getInteger(UJson.getString(jsnObject, "sec", ""));

        nBuyCount = UUtil.getInteger(UJson.getString(jsnObject, "buy_count", ""));
        isCharge = UJson.getString(jsnObject, "ischarge", "N").equals("Y");

        // last two digits carry the age rating, the hundreds mark an event
        int adultInt = UUtil.getInteger(UJson.getString(jsnObject, "e_adult", ""));
        // For example, 119 gives 19 in the last two digits and 1 in the hundreds, so it is both
        // adult and event. 19 is adult only, and 100 is event only.
        isAdult = adultInt % 100 == 19;
        isEvent = adultInt / 100 > 0;
    }

    /**
     * Debug text that leaves out the seconds, buy count, adult, event and level_cid fields.
     */
    @Override
    public String toString() {
        StringBuffer strBuffer = new StringBuffer();

        strBuffer.append(" nVeid : " + nVeid);
        strBuffer.append("\n strType : " + strType);
        strBuffer.append("\n nBid : " + nBid);
        strBuffer.append("\n nState : " + nState);
        strBuffer.append("\n strTitle : " + strTitle);
        strBuffer.append("\n nLips : " + nLips);
        strBuffer.append("\n nLevel : " + nLevel);
        strBuffer.append("\n mb_id : " + mb_id);
        strBuffer.append("\n strFileName : " + strFileName);
        strBuffer.append("\n isCharge : " + isCharge);
        return strBuffer.toString();
    }

}
