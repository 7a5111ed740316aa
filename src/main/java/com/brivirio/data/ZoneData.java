/*
 * Holds one zone entry read from JSON (uid, code, name, date and a use flag), with toString for
 * debug output.
 */
package com.brivirio.data;

import com.jijon.util.UJson;

import org.json.JSONObject;

public class ZoneData {

    public int uid;
    public String strCode;
    public String strName;
    public String strDate;
    public boolean isUse;

    public ZoneData() {

    }

    public void setData(JSONObject jsnObject) {
        uid = UJson.getInt(jsnObject, "uid", 0);
        strCode = UJson.getString(jsnObject, "code", "");
        strName = UJson.getString(jsnObject, "name", "");
        // A missing "is_use" defaults to "Y", so the zone counts as in use. Only an exact "Y" is
        // true, so "y" or "N" gives false.
        isUse = UJson.getString(jsnObject, "is_use", "Y").equals("Y");
        strDate = UJson.getString(jsnObject, "date", "");
    }

    @Override
    public String toString() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(" uid : " + uid);
        strBuffer.append("\n strCode : " + strCode);
        strBuffer.append("\n strName : " + strName);
        strBuffer.append("\n strDate : " + strDate);
        strBuffer.append("\n isUse : " + isUse);
        return strBuffer.toString();
    }

}
