/*
 * Holds one notice (id, type, book id, title, link, image and start and end dates) that can be
 * filled from JSON through setData or passed between Android components as a Parcelable. The write
 * and read methods must keep the same field order, since parcel values are read back by position.
 */
package com.brivirio.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.jijon.util.UJson;

import org.json.JSONObject;

public class NoticeData implements Parcelable {
	public String strNID;
	public String strType;
	public String strBID;
	public String strTitle;
	public String strLink;
	public String strImage;
	public String strStartDate;
	public String strEndDate;
	
	public NoticeData () {}
	
	public NoticeData(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Rebuilds instances through the Parcel constructor; newArray gives an array of nulls of the
	 * asked size.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public NoticeData createFromParcel(Parcel in) {
			return new NoticeData(in);
		}

		public NoticeData[] newArray(int size) {
			return new NoticeData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the eight strings in declaration order; readFromParcel reads them back in exactly
	 * this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(strNID);
		dest.writeString(strType);
		dest.writeString(strBID);
		dest.writeString(strTitle);
		dest.writeString(strLink);
		dest.writeString(strImage);
		dest.writeString(strStartDate);
		dest.writeString(strEndDate);
	}

	private void readFromParcel(Parcel in) {
		strNID = in.readString();
		strType = in.readString();
		strBID = in.readString();
		strTitle = in.readString();
		strLink = in.readString();
		strImage = in.readString();
		strStartDate = in.readString();
		strEndDate = in.readString();
	}
	
	public void setData(JSONObject data) {
		// A null object leaves every field unchanged instead of throwing, so on a fresh instance
		// they all stay null.
		if(data != null) {
			strNID		= UJson.getString(data, "uid", "");
			strType		= UJson.getString(data, "type", "");
			strBID		= UJson.getString(data, "bid", "");
			strTitle	= UJson.getString(data, "title", "");
			strLink		= UJson.getString(data, "link", "");
			strImage	= UJson.getString(data, "image", "");
			// Dates are kept as raw strings with no parsing or range check.
			strStartDate = UJson.getString(data, "start_date", "");
			strEndDate	= UJson.getString(data, "end_date", "");
		}
	}

	@Override
	public String toString() {
		StringBuffer message = new StringBuffer();
		message.append(" strNID : " + strNID);
		message.append("\n strType : " + strType);
		message.append("\n strBID : " + strBID);
		message.append("\n strTitle : " + strTitle);
		message.append("\n strLink : " + strLink);
		message.append("\n strImage : " + strImage);
		message.append("\n strStartDate : " + strStartDate);
		message.append("\n strEndDate : " + strEndDate);
		return message.toString();
	}
}
