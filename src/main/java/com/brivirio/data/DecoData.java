/*
 * Holds one decoration item parsed from JSON, with the download URL and type supplied by the
 * caller rather than read from the object; setData reports through its return value whether
 * parsing finished.
 */
package com.brivirio.data;

import com.jijon.util.UJson;

import org.json.JSONObject;

public class DecoData {
	
	public boolean isNew;
	public boolean isCharge;
	
	public int nCoin;
	public int nLips;
	public int nImageSize;
	
	public String strBookID;
	public String strTitle;
	public String strDecoID;
	public String strGroupID;
	public String strType;
	public String strImage;
	public String strDownUrl;
	
	/**
	 * Returns false only if a read throws; fields assigned before that point keep their new
	 * values, so a false result can leave the object half filled.
	 */
	public boolean setData(JSONObject params, String downUrl, String type)  {
		try {
			strBookID = UJson.getString(params, "bid", "");
			strDecoID = UJson.getString(params, "did", "");
			strGroupID = UJson.getString(params, "dgid", "");
			strType = type;
			strTitle = UJson.getString(params, "title", "");
			strImage = UJson.getString(params, "image", "");
			nImageSize = UJson.getInt(params, "imagesize", 0);
			nCoin = UJson.getInt(params, "coin", 0);
			nLips = UJson.getInt(params, "lips", 0);	
			strDownUrl = downUrl;
			// Both flags are true only for the exact string "Y"; with "Y" passed as the default, a
			// missing ischarge counts as charged, while a missing isnew counts as not new.
			isCharge = UJson.getString(params, "ischarge", "Y").equals("Y");
			isNew = UJson.getString(params, "isnew", "N").equals("Y");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public String toString() {
		StringBuffer message = new StringBuffer();
		message.append(" strDecoID : " + strDecoID);
		message.append("\n strGroupID : " + strGroupID);
		message.append("\n strType : " + strType);
		message.append("\n strTitle : " + strTitle);
		message.append("\n strImage : " + strImage);
		message.append("\n strDownUrl : " + strDownUrl);
		message.append("\n isCharge : " + isCharge);
		return message.toString();
	}
}
