/*
 * Holds one card's JSON fields and carries them through an Android Parcel. These are ids, level,
 * coin and lips counts, text, image, thumbnail and sound addresses with their sizes, and two flag
 * strings. setData(String) parses the text and delegates to setData(JSONObject). writeToParcel and
 * readFromParcel must list the same values in the same order for CREATOR to rebuild the object.
 */
package com.brivirio.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.jijon.util.UJson;

import org.json.JSONObject;

/**
 * 카드 변수 클래스 
 * 
 *
 */
public class CardData implements Parcelable{
	
	// 인덱스 
	public int nGID;
	//카드등급
	public int nLevel;
	//코인
	public int nCoin;	
	//하트
	public int nLips;
	// 책 아이디
	public String strBookID;
	// 카드제목
	public String strTitle;
	// 카드 설명
	public String strText;
	// 링크주소
	public String strUrl;
	// imgurl  썸네일 이미지 주소 ?
	public String strImageUrl;
	// image  카드 이미지 주소 ?
	public String strImage;
	public String strImage2;
	// image 카드 이미지 다운로드 주소 
	public String strImageDown;
	//카드 크기 
	public int nSize;
	//카드 다운 크기 
	public int nDownSize;
	//보이스 크기 
	public int nSoundSize;	
	// 썸네일
	public String strThumb;	
	//카드 보이스 
	public String strSound;	
	//오픈 유무 
	public String strOpen;
	//도입시 사용 
	public String strNew;
		
	public CardData(){
	}
	
	public CardData(Parcel src) {
		readFromParcel(src);
	}
	
	/**
	 * createFromParcel builds the object through the Parcel constructor, so it reads back exactly
	 * what writeToParcel wrote.
	 */
	public static final Parcelable.Creator CREATOR
		= new Parcelable.Creator() {
		@Override
		public CardData createFromParcel(Parcel source) {
			return new CardData(source);
		}

		@Override
		public CardData[] newArray(int size) {
			return new CardData[size];
		}
	};	
	
	public int describeContents() {
		return 0;
	}
	

	/**
	 * strBookID is written twice, and readFromParcel reads it twice, with the second read
	 * overwriting the first; both sides must keep the same count. strSound is written before
	 * strImageDown, unlike the field declarations, and readFromParcel follows the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(nGID);
		dest.writeInt(nLevel);
		dest.writeInt(nCoin);
		dest.writeInt(nLips);
		
		dest.writeString(strBookID);		
		dest.writeString(strBookID);
		dest.writeString(strTitle);
		dest.writeString(strText);
		dest.writeString(strUrl);
		dest.writeString(strImageUrl);
		dest.writeString(strImage);
		dest.writeString(strImage2);
		dest.writeString(strSound);
		dest.writeString(strImageDown);
		dest.writeString(strThumb);
		
		dest.writeInt(nSize);
		dest.writeInt(nDownSize);		
		dest.writeInt(nSoundSize);
		dest.writeString(strOpen);
		dest.writeString(strNew);
	}
	
	/**
	 * Must stay in lockstep with writeToParcel; a shifted read puts every later value into the
	 * wrong field.
	 */
	private void readFromParcel(Parcel src) {
		nGID = src.readInt();
		nLevel = src.readInt();
		nCoin = src.readInt();
		nLips = src.readInt();		
		strBookID = src.readString();
		strBookID = src.readString();
		strTitle = src.readString();
		strText = src.readString();
		strUrl = src.readString();
		strImageUrl = src.readString();
		strImage = src.readString();
		strImage2 = src.readString();
		strSound = src.readString();
		strImageDown = src.readString();	
		strThumb = src.readString();
		
		nSize= src.readInt();
		nDownSize= src.readInt();	
		nSoundSize= src.readInt();
		strOpen = src.readString();
		strNew = src.readString();
	}
	
	/**
	 * Returns false when the text is not a JSON object or when setData(JSONObject) returns false.
	 */
	public boolean setData(String json) {
		boolean bRet = false;
		try{
			JSONObject obj = new JSONObject(json);
			bRet = setData(obj);
		}catch(Exception e){			
		}
		return bRet;
	}
	
	/**
	 * Missing keys fall back to 0 or an empty string, so each call overwrites every field. Several
	 * fields use other key names: nSize from "imagesize", strSound from "snd", strOpen from
	 * "is_charge" and strNew from "is_new".
	 */
	public boolean setData(JSONObject obj){
		boolean bRet = false;
		try{
			nGID= UJson.getInt(obj, "gid", 0);
			nLevel = UJson.getInt(obj, "level", 0);
			nCoin = UJson.getInt(obj, "coin", 0);
			nLips = UJson.getInt(obj, "lips", 0);
						
			strBookID= UJson.getString(obj, "bid", "");
			strTitle= UJson.getString(obj, "title", "");
			strText= UJson.getString(obj, "text", "");
			strUrl= UJson.getString(obj, "url", "");
			strImageUrl= UJson.getString(obj, "imgurl", "");
			strImage= UJson.getString(obj, "image", "");
			strImage2= UJson.getString(obj, "image2", "");
			nSize = UJson.getInt(obj, "imagesize", 0);
			
			strImageDown= UJson.getString(obj, "imgurl", "");
			nDownSize = UJson.getInt(obj, "imagedownsize", 0);
			strThumb= UJson.getString(obj, "thumb", "");
			strSound = UJson.getString(obj, "snd", "");
			nSoundSize = UJson.getInt(obj, "sndsize", 0);
			strOpen = UJson.getString(obj, "is_charge", "");
			strNew = UJson.getString(obj, "is_new", "");			
			bRet = true;
		}catch(Exception e){
		}
		return bRet;
	}
	
	/**
	 * The value of strText is printed under the label "strHelp". strImage2, strOpen and the three
	 * sizes are not printed.
	 */
	@Override
	public String toString(){		
		
		StringBuffer buffer = new StringBuffer();		
		buffer.append(" strBookID : " + strBookID);
		buffer.append("\n nGID : " + nGID);		
		buffer.append("\n nLevel : " + nLevel);
		buffer.append("\n nCoin : " + nCoin);
		buffer.append("\n nLips : " + nLips);
		buffer.append("\n strTitle : " +  strTitle);
		buffer.append("\n strHelp : " +  strText);
		buffer.append("\n strUrl : " +  strUrl);	
		buffer.append("\n strImageUrl  : " +  strImageUrl);
		buffer.append("\n strImage : " +  strImage);
		buffer.append("\n strThumb: " +  strThumb);
		buffer.append("\n strSound : " +  strSound);
		buffer.append("\n strImageDown : " +  strImageDown);
		buffer.append("\n strNew : " +  strNew);		
		return buffer.toString();
	}
}
