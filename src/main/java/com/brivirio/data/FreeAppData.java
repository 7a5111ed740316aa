/*
 * Holds one free-app offer parsed from JSON by setData, which reports success through its return
 * value.
 */
package com.brivirio.data;

import com.jijon.util.UJson;

import org.json.JSONObject;

public class FreeAppData {

	/**
	 * setData never assigns this flag, so it stays false until other code sets it.
	 */
	public boolean isDownApp;
	public int state;
	public int nCoin;
	public int nLips;
	public String strFreeID;
	public String strBookID;
	public String strPackage;
	public String strLink;
	public String strTitle;
	public String strHelp;
	public String strThumb;
	
	/**
	 * Returns false only when a read throws, in which case earlier fields keep the values just
	 * read and later ones keep their previous values.
	 */
	public boolean setData(JSONObject params)  {
		try {
			state = UJson.getInt(params, "state", 0);
			strFreeID = UJson.getString(params, "uid", "");
			strBookID = UJson.getString(params, "bid", "");
			strPackage = UJson.getString(params, "package", "");
			strLink = UJson.getString(params, "link", "");
			strTitle = UJson.getString(params, "title", "");
			strHelp = UJson.getString(params, "help", "");
			nCoin = UJson.getInt(params, "coin", 0);
			nLips = UJson.getInt(params, "lips", 0);
			// The thumbnail comes from the "image" key, not a "thumb" key.
			strThumb = UJson.getString(params, "image", "");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public String toString() {
		StringBuffer message = new StringBuffer();
		message.append(" bookID : " + strBookID);
		message.append("\n state : " + state);
		message.append("\n strFreeID : " + strFreeID);
		message.append("\n strPackage : " + strPackage);
		message.append("\n strLink : " + strLink);
		message.append("\n strTitle : " + strTitle);
		message.append("\n strHelp : " + strHelp);
		message.append("\n nCoin : " + nCoin);
		message.append("\n nLips : " + nLips);
		message.append("\n strThumb : " + strThumb);
		return message.toString();
	}
}
