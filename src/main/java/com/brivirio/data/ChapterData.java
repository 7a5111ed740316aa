/*
 * Holds one chapter's id, title, purchase and read state, coin values, CV flag and rating. It is
 * filled from a JSON object and carried through an Android Parcel with matching write and read
 * order.
 */
package com.brivirio.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.jijon.util.UJson;

import org.json.JSONObject;

/**
 * 회차 변수 클리스 
 * 
 *
 */
public class ChapterData implements Parcelable {
	
	/**
	 * The chapter id is an int here, while BookData keeps chapter ids as strings.
	 */
	public int nChapterID;
	public String strTitle;
	public int nUse; //구매 여부 //1: 사용 가능, 0:사용 불가능  
	public int nRead; //1: 읽음 , 0:안읽음  
	public int nCoin; // 구매 코인 
	public int nCoinMode; // 구매 상태   
	public int nReadCoin; // 읽은 코인 
	public String strCv; //CV 사용 여부 
	public int nRating; // 평점 
	
	public ChapterData(){
	}
	
	public ChapterData(Parcel src) {
		readFromParcel(src);
	}
	
	public static final Parcelable.Creator CREATOR
		= new Parcelable.Creator() {
		@Override
		public ChapterData createFromParcel(Parcel source) {
			return new ChapterData(source);
		}

		@Override
		public ChapterData[] newArray(int size) {
			return new ChapterData[size];
		}
	};	
	
	public int describeContents() {
		return 0;
	}
	
	/**
	 * nCoin and nCoinMode are written before nUse and nRead, unlike the declaration order.
	 * readFromParcel reads in this same order, so both methods must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(nChapterID);
		dest.writeString(strTitle);
		dest.writeInt(nCoin);
		dest.writeInt(nCoinMode);
		dest.writeInt(nUse);
		dest.writeInt(nRead);
		dest.writeInt(nReadCoin);
		dest.writeString(strCv);
		dest.writeInt(nRating);
	}
	
	private void readFromParcel(Parcel src) {
		nChapterID = src.readInt();
		strTitle = src.readString();
		nCoin = src.readInt();
		nCoinMode = src.readInt();
		nUse = src.readInt();
		nRead = src.readInt();
		nReadCoin = src.readInt();
		strCv = src.readString();
		nRating = src.readInt();
	}
	

	/**
	 * The Y/N strings become 1 or 0. A missing "is_use" counts as usable (1), and a missing
	 * "is_read" counts as unread (0). Any value other than "Y", such as "y", gives 0.
	 */
	public boolean setData(JSONObject obj){
		boolean bRet = false;
		try{
			nChapterID= UJson.getInt(obj, "cid", 0);
			strTitle= UJson.getString(obj, "title", "");
			nCoin = UJson.getInt(obj, "coin", 0);
			nCoinMode = UJson.getInt(obj, "coinmode", 0);
			nUse = UJson.getString(obj, "is_use", "Y").equals("Y")?1:0;
			nRead = UJson.getString(obj, "is_read", "N").equals("Y")?1:0;
			nReadCoin = UJson.getInt(obj, "read_coin", 0);
			strCv = UJson.getString(obj, "is_cv", "N");
			nRating = UJson.getInt(obj, "rating", 0);
			// Reached only when no read above threw.
			bRet = true;
		}catch(Exception e){
		}
		return bRet;
	}
	
 
	/**
	 * Prints every field, one labeled line each.
	 */
	@Override
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(" chapterID : " + nChapterID);
		buffer.append("\n strTitle : " +  strTitle);
		buffer.append("\n nCoin : " +  nCoin);
		buffer.append("\n nCoinMode : " +  nCoinMode);
		buffer.append("\n nUse : " + nUse);
		buffer.append("\n nRead : " + nRead);
		buffer.append("\n nReadCoin : " + nReadCoin);
		buffer.append("\n strCv : " + strCv);
		buffer.append("\n nRating : " + nRating);
		
		return buffer.toString();
	}
	
}
