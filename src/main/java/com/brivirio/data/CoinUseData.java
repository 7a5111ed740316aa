/*
 * Holds one coin use record (book, chapter, type and coin amounts) parsed from a server JSON
 * object by setData, with toString giving a multi-line dump for logging.
 */
package com.brivirio.data;

import android.text.TextUtils;

import com.jijon.util.UJson;

import org.json.JSONObject;

public class CoinUseData {

	public String strBookID;
	public String strChapterID;
	public String strCIDIndex;
	public String strTitle;
	public String strTypeName;
	public String strGalleryName;
	public String strType;
	public String strShowTitle;
	
	public int nCoin;
	public int nFreeCoin;
	public int nLips;
	public int nFreeLips;
	
	public String strDate;
	
	public void setData(JSONObject params) {
		strBookID = UJson.getString(params, "bid", "");
		strChapterID = UJson.getString(params, "cid", "");
		strCIDIndex = UJson.getString(params, "cid_index", "");
		// The title is read from the key "titile" first; only when that gives null or an empty
		// string does the "title" key fill it, so a record carrying both keys keeps the "titile"
		// value.
		strTitle = UJson.getString(params, "titile", "");
		if(TextUtils.isEmpty(strTitle))
			strTitle = UJson.getString(params, "title", "");
		strType = UJson.getString(params, "type", "");
		strTypeName = UJson.getString(params, "type_name", "");
		strGalleryName = UJson.getString(params, "gallery_title", "");
		nCoin = UJson.getInt(params, "coin", 0);
		nFreeCoin = UJson.getInt(params, "free_coin", 0);
		nLips = UJson.getInt(params, "lips", 0);
		nFreeLips = UJson.getInt(params, "free_lips", 0);
		strDate = UJson.getString(params, "reg_date", "");
		// show_title is read as a separate string and is never merged into strTitle.
		strShowTitle = UJson.getString(params, "show_title", "");
	}
	
	/**
	 * The dump covers the ids, title, type and coin count but leaves out the free coin, lips, free
	 * lips and show title values.
	 */
	@Override
	public String toString() {
		StringBuffer message = new StringBuffer();
		message.append(" strBookID : " + strBookID);
		message.append("\n strChapterID : " + strChapterID);
		message.append("\n strCIDIndex : " + strCIDIndex);
		message.append("\n strTitle : " + strTitle);
		message.append("\n strTypeName : " + strTypeName);
		message.append("\n strGalleryName : " + strGalleryName);
		message.append("\n strType : " + strType);
		message.append("\n nCoin : " + nCoin);
		message.append("\n strDate : " + strDate);
		return message.toString();
	}
}
