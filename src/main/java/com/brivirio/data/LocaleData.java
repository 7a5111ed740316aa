/*
 * Pairs a locale string and code with a resource id, all set together through setData.
 */
package com.brivirio.data;

public class LocaleData {

	public String strLocale;
	public String strCode;
	
	public int    nResID;
	
	/**
	 * No checks are made; null strings are stored as given.
	 */
	public void setData(String locale, String code, int ResID) {
		strLocale = locale;
		strCode   = code;
		nResID    = ResID;
	}
	
	@Override
	public String toString() {
		StringBuffer message = new StringBuffer();
		message.append(" strLocale : " + strLocale);
		message.append("\n strCode : " + strCode);
		message.append("\n nResID : " + nResID);
		return message.toString();
	}
}
