/*
 * Holds one reading history record for a chapter, parsed from JSON by setData, with toString for
 * logging.
 */
package com.brivirio.data;

import android.text.TextUtils;

import com.jijon.util.UJson;

import org.json.JSONObject;

public class HistoryData {

	/**
	 * isHistory is never set by setData and stays false unless assigned elsewhere.
	 */
	public boolean isEnd;
	public boolean isUp;
	public boolean isHistory;
	
	public String strBookID;
	public String strChapterID;
	public String strCIDIndex;
	public String strTitle;
	public String strImage;
	public String strDate;
	
	public void setData(JSONObject params) {
		
		strBookID = UJson.getString(params, "bid",	"");
		strChapterID = UJson.getString(params, "cid",	"");
		strCIDIndex = UJson.getString(params, "cid_index",	"");
		// "titile" is tried first and "title" fills in only when it gives null or empty.
		strTitle = UJson.getString(params, "titile", "");
		if(TextUtils.isEmpty(strTitle))
			strTitle = UJson.getString(params, "title", "");
		// Both flags are true only for the exact string "Y"; any other value, and an absent key,
		// gives false.
		isEnd = UJson.getString(params, "endding", "N").equals("Y");
		isUp = UJson.getString(params, "upbook", "N").equals("Y");
		strImage = UJson.getString(params, "thumb", "");
		strDate = UJson.getString(params, "reg_date", "");
	}

	@Override
	public String toString() {
		StringBuffer message = new StringBuffer();
		message.append(" bookID : " + strBookID);
		message.append("\n chapterID : " + strChapterID);
		message.append("\n strCIDIndex : " + strCIDIndex);
		message.append("\n strTitle : " + strTitle);
		message.append("\n strImage : " + strImage);
		message.append("\n strDate : " + strDate);
		message.append("\n isEnd : " + isEnd);
		message.append("\n isUp : " + isUp);
		return message.toString();
	}
}
