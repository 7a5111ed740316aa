/*
 * Holds one gallery item that can be filled from server JSON through setData or carried between
 * Android components as a Parcelable. writeToParcel and readFromParcel must handle the same fields
 * in the same order, since a parcel returns values by position.
 */
package com.brivirio.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.jijon.util.UJson;

import org.json.JSONObject;

public class GalleryData implements Parcelable {
	
	public String strUID;
	public String strUse;
	public String strTitle;
	public String strBookID;
	public String strDownLoad;
	public String strModelUrl;
	public String strCharge;

	public long nSize;
	
	public int nCoin;
	
	public GalleryData () {}
	
	public GalleryData(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Used by the platform to rebuild instances from a parcel; each one goes through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public GalleryData createFromParcel(Parcel in) {
			return new GalleryData(in);
		}

		public GalleryData[] newArray(int size) {
			return new GalleryData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order here is uid, book id, download, coin, title, model URL, size, charge, use; changing
	 * one side without the other shifts every later value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(strUID);
		dest.writeString(strBookID);
		dest.writeString(strDownLoad);
		dest.writeInt(nCoin);
		dest.writeString(strTitle);
		dest.writeString(strModelUrl);
		dest.writeLong(nSize);
		dest.writeString(strCharge);
		dest.writeString(strUse);
	}

	private void readFromParcel(Parcel in) {
		strUID = in.readString();
		strBookID = in.readString();
		strDownLoad = in.readString();
		nCoin = in.readInt();
		strTitle = in.readString();
		strModelUrl = in.readString();
		nSize = in.readLong();
		strCharge = in.readString();
		strUse = in.readString();
	}
	
	/**
	 * The two ids fall back to "0", the other strings to empty.
	 */
	public void setData(JSONObject params) {
		strUID = UJson.getString(params, "uid", "0"); 
		strBookID = UJson.getString(params, "bid", "0");
		strDownLoad = UJson.getString(params, "download", "");
		nCoin = UJson.getInt(params, "coin", 0);
		strTitle = UJson.getString(params, "title", "");
		// A paid item takes is_charge from the JSON, defaulting to "N"; a free one is always
		// marked "Y". For coin 0 with is_charge "N", strCharge still ends up "Y".
		if(nCoin > 0) {
			strCharge = UJson.getString(params, "is_charge", "N");
		} else {
			strCharge = "Y";
		}
		strUse = UJson.getString(params, "is_use", "Y");
		strModelUrl = UJson.getString(params, "file_name", "");
		nSize = UJson.getLong(params, "file_size", 0);
	}

	@Override
	public String toString() {
		StringBuffer message = new StringBuffer();
		message.append(" strUID : " + strUID);
		message.append("\n strBookID : " + strBookID);
		message.append("\n strDownLoad : " + strDownLoad);
		message.append("\n nCoin : " + nCoin);
		message.append("\n strTitle : " + strTitle);
		message.append("\n strModelUrl : " + strModelUrl);
		message.append("\n strCharge : " + strCharge);
		message.append("\n strUse : " + strUse);
		return message.toString();
	}
}
