/*
 * Holds one free link entry, set entirely through its constructor.
 */
package com.brivirio.data;

public class FreeLinkData {

	public int nResId;
	public String strCode;
	
	public String strTitle;
	public String strSubTitle;
	
	public String strLink;
	
	public boolean isSns;
	
	public FreeLinkData(int resId, String code, String title, String subTitle, String link, boolean isSns) {
		nResId = resId;
		strCode = code;
		strTitle = title;
		strSubTitle = subTitle;
		strLink = link;
		// The this prefix is required because the parameter shadows the field; without it the
		// field would stay false.
		this.isSns = isSns;
	}
	
	/**
	 * isSns and the resource id are left out of the dump.
	 */
	@Override
	public String toString() {
		StringBuffer message = new StringBuffer();
		message.append(" strCode : " + strCode);
		message.append("\n strTitle : " + strTitle);
		message.append("\n strSubTitle : " + strSubTitle);
		message.append("\n strLink : " + strLink);
		return message.toString();
	}
}
