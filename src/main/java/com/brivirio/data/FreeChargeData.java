/*
 * Describes one free charge option, built entirely from constructor arguments with no JSON
 * parsing.
 */
package com.brivirio.data;

import com.brivirio.secretlove.R;

public class FreeChargeData {
	
	public int nResId;
	public String strCode;
	
	public String strTitle;
	
	public String strLink;
	
	/**
	 * Neither constructor sets nPoint, so it stays 0 until assigned.
	 */
	public int nPoint;
	public int nBgResId;
	
	/**
	 * Uses the bg_payment drawable as background; the five-argument form takes the background id
	 * from the caller instead.
	 */
	public FreeChargeData(int resId, String code, String title, String link) {
		nResId = resId;
		strCode = code;
		strTitle = title;
		strLink = link;
		nBgResId = R.drawable.bg_payment;
	}
	
	public FreeChargeData(int resId, String code, String title, String link, int bgId) {
		nResId = resId;
		strCode = code;
		strTitle = title;
		strLink = link;
		nBgResId = bgId;
	}
	
	@Override
	public String toString() {
		StringBuffer message = new StringBuffer();
		message.append(" strCode : " + strCode);
		message.append("\n strTitle : " + strTitle);
		message.append("\n strLink : " + strLink);
		return message.toString();
	}
}
