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
     * Missing keys yield 0 or "" through the UJson defaults.
     */
    public void setData(JSONObject jsnObecjt) {
        nPosition = UJson.getInt(jsnObecjt, "position", 0);
        strNick = UJson.getString(jsnObecjt, "nickname", "");
        strDate = UJson.getString(jsnObecjt, "reg_date", "");
        strText = UJson.getString(jsnObecjt, "review", "");
        strImage = UJson.getString(jsnObecjt, "thumb", "");
    }
}
