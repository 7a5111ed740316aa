/*
 * Holds one link entry (zone, book, type, thumbnail, link target and event type) parsed from JSON.
 */
package com.brivirio.data;

import com.jijon.util.UJson;

import org.json.JSONObject;

public class LinkData {

	public String strZoneCode;
	public String strType;
	public String strThumb;
	public String strEventType;
	
	public String strBookID;
	public String strLink;
	public String strLinkID;
	
	/**
	 * Any exception is swallowed with no signal to the caller; fields after the failing read keep
	 * whatever they held before, null on a fresh instance.
	 */
	public void setData(JSONObject params) {
		try {
			// The uid key fills strLinkID.
			strLinkID	= UJson.getString(params, "uid",	"");
			strZoneCode	= UJson.getString(params, "zcode",	"");
			strBookID	= UJson.getString(params, "bid",	"");
			strType		= UJson.getString(params, "type",	"");
			strThumb	= UJson.getString(params, "thumb", "");
			strLink		= UJson.getString(params, "link", "");
			strEventType	= UJson.getString(params, "e_type",	"");
		} catch (Exception e) {}
	}

	@Override
	public String toString() {
		StringBuffer message = new StringBuffer();
		message.append(" strLinkID : " + strLinkID);
		message.append("\n strZoneCode : " + strZoneCode);
		message.append("\n strBookID : " + strBookID);
		message.append("\n strType : " + strType);
		message.append("\n strThumb : " + strThumb);
		message.append("\n strLink : " + strLink);
		message.append("\n strEventType : " + strEventType);
		return message.toString();
	}
}
