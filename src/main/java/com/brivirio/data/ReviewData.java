/*
 * Holds one review read from JSON, with 0 and "" as defaults.
 */
package com.brivirio.data;

import com.jijon.util.UJson;

import org.json.JSONObject;

public class ReviewData {

    public int nPosition = 0;
    public String strNick = "";
    public String strDate = "";
    public String strText = "";
    public String strImage = "";

    public ReviewData() {

    }

    /**
     * Maps the keys position, nickname, reg_date, review and thumb, and any missing key gives the
     * default.
     */
    public void setData(JSONObject jsnObject) {
        nPosition = UJson.getInt(jsnObject, "position", 0);
        strNick = UJson.getString(jsnObject, "nickname", "");
        strDate = UJson.getString(jsnObject, "reg_date", "");
        strText = UJson.getString(jsnObject, "review", "");
        strImage = UJson.getString(jsnObject, "thumb", "");
    }
}
