/*
 * Holds one genre entry parsed from JSON, including a pipe-separated tab list that setData splits
 * into an array.
 */
package com.brivirio.data;

import com.jijon.util.UJson;

import org.json.JSONObject;

public class GenreData {
	
	public boolean isUse;
	
	public int uid;
	public int nCnt;
	public String strZcode;
	public String strCode;
	public String strName;
	public String strThumb;
	public String strTxt;
	public String strDate;
	public String strTab;
	public String[] strTabs;
	public int nMAX;
	
	public void setData(JSONObject params) {
			
		uid = UJson.getInt(params, "uid", 0);
		strZcode = UJson.getString(params, "zcode", "");
		strCode = UJson.getString(params, "code", "");
		strName = UJson.getString(params, "name", "");
		strThumb = UJson.getString(params, "thumb", "");
		strTxt = UJson.getString(params, "txt", "");
		nCnt = UJson.getInt(params, "count", 0);
		isUse = UJson.getString(params, "is_use", "Y").equals("Y");
		strDate = UJson.getString(params, "date", "");
		// maxcnt falls back to 100 when not given.
		nMAX = UJson.getInt(params, "maxcnt", 100);
		strTab = UJson.getString(params, "tabs", "");
		// The pipe is escaped because split takes a regular expression. "a|b|c" gives three
		// entries; trailing empty parts are dropped, so "a|b|" gives two, while an empty string
		// gives one empty entry.
		strTabs = strTab.split("\\|");
	}
	
	
	@Override
	public String toString() {
		StringBuffer message = new StringBuffer();
		message.append(" uid : " + uid);
		message.append("\n strZcode : " + strZcode);
		message.append("\n strCode : " + strCode);
		message.append("\n strName : " + strName);
		message.append("\n strThumb : " + strThumb);
		message.append("\n strTxt : " + strTxt);
		message.append("\n nCnt : " + nCnt);
		message.append("\n strDate : " + strDate);
		message.append("\n isUse : " + isUse);
		// The raw tab string is printed under the strTabs label, not the split array.
		message.append("\n strTabs : " + strTab);
		return message.toString();
	}
}
