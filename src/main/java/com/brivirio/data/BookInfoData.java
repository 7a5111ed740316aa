/*
 * Holds the listing data for one book and moves it between JSON and an Android Parcel.
 * setData(String) parses the text and hands the object to setData(JSONObject), which assigns every
 * field from a JSON key and uses a default when the key is absent. writeToParcel and
 * readFromParcel list the same fields in the same order, and CREATOR relies on that to rebuild the
 * object on the receiving side. toString prints a subset of the fields as labeled lines.
 */
package com.brivirio.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jijon.util.UJson;

import org.json.JSONObject;

/**
 * 책 정보 변수 클래스
 * 
 *
 */
public class BookInfoData implements Parcelable{	
	/**
	 * Each field gets its value from a differently named JSON key in setData, for example
	 * nRes_Version from "res_ver", strCterName from "hrname" and strText from "bookhelp". Check
	 * that method before renaming a key.
	 */
	public int nRes_Version;
	public boolean isUse;
	public String strZoneCode;
	public String strGenreCode;
	public String strGenreName;
	public String strBookID;
	public String strStartChapterID;
	public String strYouName_0;
	public String strYouName_1;
	public String strCterName;
	public String strCterAge;
	public String strSex;
	public String strJob;
	public String strText;
	public String strVoice;
	public String strGraphic;
	public String strAuthor;
	public String strSingleApp;
	public String strTstoreCode;
	public String strEnding;
	public String strSms;
	public String strNew;
	public String strUp;
	public String strTitle;
	public String strThumb;
	public String strCterImg;
	public String strGachaImg;
	public String strSound;
	public String strEtc;
	public String strGallery;
	public String strUS;
	public String strJP;
	public String strCN;
	public String strAuthorNotice;
	
	/**
	 * strGachaHelp is filled from "gacha_help". Although it is declared here, it is parcelled
	 * after the event strings.
	 */
	public String strGachaHelp;
	public String strEventType;
	public String strEventStartDate;
	public String strEventEndDate;
	public int nSubScriber;
	public int nEventStartEp;
	public int nEventEndEp;
	public int nBooksCount;
	public int nSeasonId;
	public int nSeasonNo;
	public int nMyGachaCnt;
	
	public BookInfoData(){		
	}
	
	public BookInfoData(Parcel src) {
		readFromParcel(src);
	}
	
	/**
	 * Raw Parcelable.Creator. createFromParcel goes through the Parcel constructor, which reads
	 * fields in the order writeToParcel wrote them.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public BookInfoData createFromParcel(Parcel source) {
			return new BookInfoData(source);
		}

		@Override
		public BookInfoData[] newArray(int size) {
			return new BookInfoData[size];
		}
	};	
	
	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The order here is not the declaration order: strThumb through strGallery come right after
	 * strStartChapterID. readFromParcel must match this order exactly. A new field has to go at
	 * the same position in both methods, or every later value is read into the wrong field. The
	 * flag arg1 is ignored.
	 */
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(nRes_Version);
		// The boolean is written with writeInt as 1 or 0. readFromParcel treats any non-zero value
		// as true.
		dest.writeInt(isUse ? 1 : 0);
		dest.writeString(strZoneCode);
		dest.writeString(strGenreCode);
		dest.writeString(strGenreName);
		dest.writeString(strBookID);
		dest.writeString(strStartChapterID);
		dest.writeString(strThumb);
		dest.writeString(strCterImg);
		dest.writeString(strGachaImg);
		dest.writeString(strSound);
		dest.writeString(strEtc);
		dest.writeString(strGallery);
		dest.writeString(strYouName_0);	
		dest.writeString(strYouName_1);	
		
		dest.writeString(strCterName);	
		dest.writeString(strCterAge);	
		dest.writeString(strSex);	
		dest.writeString(strJob);	
		dest.writeString(strText);	
		dest.writeString(strVoice);	
		dest.writeString(strGraphic);		
		dest.writeString(strAuthor);	
		dest.writeString(strSingleApp);	
		dest.writeString(strTstoreCode);	
		dest.writeString(strEnding);	
		dest.writeString(strSms);	
		dest.writeString(strNew);	
		dest.writeString(strUp);	
		dest.writeString(strTitle);	
		dest.writeString(strUS);	
		dest.writeString(strJP);
		dest.writeString(strCN);
		dest.writeString(strAuthorNotice);
		
		dest.writeString(strEventType);
		dest.writeString(strEventStartDate);
		dest.writeString(strEventEndDate);
		dest.writeString(strGachaHelp);
		
		dest.writeInt(nSubScriber);
		dest.writeInt(nEventStartEp);
		dest.writeInt(nEventEndEp);
		dest.writeInt(nBooksCount);
		dest.writeInt(nSeasonId);
		dest.writeInt(nSeasonNo);
		dest.writeInt(nMyGachaCnt);
	}
	
	/**
	 * Mirror of writeToParcel: the same fields, read in the same order.
	 */
	private void readFromParcel(Parcel src) {
		nRes_Version = src.readInt();
		isUse = src.readInt() != 0;
		strZoneCode = src.readString();
		strGenreCode = src.readString();
		strGenreName = src.readString();
		strBookID = src.readString();
		strStartChapterID = src.readString();
		strThumb = src.readString();
		strCterImg = src.readString();
		strGachaImg = src.readString();
		strSound = src.readString();
		strEtc = src.readString();
		strGallery = src.readString();
		strYouName_0 = src.readString();
		strYouName_1 = src.readString();
		strCterName = src.readString();
		strCterAge = src.readString();
		strSex = src.readString();
		strJob = src.readString();
		strText = src.readString();
		strVoice = src.readString();
		strGraphic = src.readString();
		strAuthor = src.readString();
		strSingleApp = src.readString();
		strTstoreCode = src.readString();
		strEnding = src.readString();
		strSms = src.readString();
		strNew = src.readString();
		strUp = src.readString();
		strTitle = src.readString();
		strUS = src.readString();
		strJP = src.readString();
		strCN = src.readString();
		strAuthorNotice = src.readString();
		
		strEventType = src.readString();
		strEventStartDate = src.readString();
		strEventEndDate = src.readString();
		strGachaHelp = src.readString();
		
		nSubScriber = src.readInt();
		nEventStartEp = src.readInt();
		nEventEndEp = src.readInt();
		nBooksCount = src.readInt();
		nSeasonId = src.readInt();
		nSeasonNo = src.readInt();
		nMyGachaCnt = src.readInt();
	}
		
	
	public void setData(JSONObject obj){
		// Only the exact string "Y" makes the book usable. A missing "status" key defaults to "Y",
		// so absence also counts as usable, while "N" or "y" gives false.
		isUse = UJson.getString(obj, "status", "Y").equals("Y");
		nRes_Version = UJson.getInt(obj, "res_ver", 0);		
		strZoneCode = UJson.getString(obj, "zcode", "");
		strGenreCode = UJson.getString(obj, "gcode", "");
		strGenreName = UJson.getString(obj, "gname", "");		
		strBookID = UJson.getString(obj, "bid", "");
		strStartChapterID = UJson.getString(obj, "cid", "");
		strYouName_0 = UJson.getString(obj, "youname_0", "");
		strYouName_1 = UJson.getString(obj, "youname_1", "");
		
		strCterName = UJson.getString(obj, "hrname", "");
		strCterAge = UJson.getString(obj, "hrage", "");
		strSex = UJson.getString(obj, "hrsex", "");
		strJob = UJson.getString(obj, "hrjob", "");
		strText = UJson.getString(obj, "bookhelp", "");
		
		strVoice = UJson.getString(obj, "voice", "");
		strGraphic = UJson.getString(obj, "graphic", "");		
		strAuthor = UJson.getString(obj, "author", "");
		strSingleApp = UJson.getString(obj, "single_app", "");
		strTstoreCode = UJson.getString(obj, "tstore_code", "");
		// The key is spelled "endding" in the JSON. This flag and the ones below default to "Y" or
		// "N" when absent.
		strEnding = UJson.getString(obj, "endding", "Y"); 		
		strSms= UJson.getString(obj, "sms", "N"); 
		strNew = UJson.getString(obj, "newbook", "Y"); 
		strUp = UJson.getString(obj, "upbook", "Y"); 		
		
		strTitle = UJson.getString(obj, "title", "");		
		// The update value is kept only in this local, with every space removed. It is used to
		// build the image suffix below.
		String strUpdate = UJson.getString(obj, "update", "").replaceAll(" ", "");		
		strThumb = UJson.getString(obj, "thumb", "");
		
		strCterImg = UJson.getString(obj, "cimg", "");
		strGachaImg = UJson.getString(obj, "gachaimg", "");
		strGachaHelp = UJson.getString(obj, "gacha_help", "");
		
		strSound = UJson.getString(obj, "snd", "");
		// strEtc comes from "voice_etc", not from an "etc" key.
		strEtc = UJson.getString(obj, "voice_etc", "N");
		
		strGallery = UJson.getString(obj, "gallery", "");
		
		strUS = UJson.getString(obj, "us", "N");
		strJP = UJson.getString(obj, "jp", "N");
		strCN = UJson.getString(obj, "cn", "N");
		strAuthorNotice = UJson.getString(obj, "notice", "");
		
		// Appends the update value as a "d" query parameter to non-empty image paths. For example,
		// thumb "a.png" with update "v 3" becomes "a.png?d=v3". An empty update still adds "?d=",
		// and an empty path is left empty.
		if(!TextUtils.isEmpty(strThumb)) {
			strThumb += "?d="+strUpdate;
		}
		
		if(!TextUtils.isEmpty(strCterImg)) {
			strCterImg += "?d="+strUpdate;
		}
		
		// The event, count and season fields default to empty strings or 0 when their keys are
		// missing.
		strEventType = UJson.getString(obj, "e_type", "");
		strEventStartDate = UJson.getString(obj, "start_date", "");
		strEventEndDate = UJson.getString(obj, "end_date", "");
		nSubScriber = UJson.getInt(obj, "subscriber", 0);
		nEventStartEp = UJson.getInt(obj, "start_ep", 0);
		nEventEndEp = UJson.getInt(obj, "end_ep", 0);
		nBooksCount = UJson.getInt(obj, "books_cnt", 0);
		nSeasonId = UJson.getInt(obj, "season_id", 0);		
		nSeasonNo = UJson.getInt(obj, "season_no", 0);
		nMyGachaCnt = UJson.getInt(obj, "gacha_my", 0);
	}
	
	/**
	 * Returns false when the text is not a JSON object or when setData throws. Since
	 * setData(JSONObject) runs inside the same try, fields assigned before a failure keep their
	 * values.
	 */
	public boolean setData(String json){
		boolean bRet = false;
		try{
			JSONObject obj = new JSONObject(json);
			setData(obj);			
			bRet = true;
		}catch(Exception e){
		}
		return bRet;
	}	
	
	/**
	 * Leaves out strGachaImg, strSound, strEtc, strGallery, strGachaHelp, nSubScriber, nSeasonId,
	 * nSeasonNo and nMyGachaCnt.
	 */
	@Override
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(" bookID : " + strBookID);
		buffer.append("\n strZoneCode : " + strZoneCode);
		buffer.append("\n strGenreCode : " + strGenreCode);
		buffer.append("\n strGenreName : " + strGenreName);		
		buffer.append("\n isUse : " + isUse);
		buffer.append("\n nRes_Version : " + nRes_Version);
		buffer.append("\n strStartChapterID : " + strStartChapterID);
		buffer.append("\n strThumb : " + strThumb);
		buffer.append("\n strCterImg : " + strCterImg);
		buffer.append("\n strYouName_0 : " + strYouName_0);	
		buffer.append("\n strYouName_1 : " + strYouName_1);
		
		buffer.append("\n strCterName : " + strCterName);
		buffer.append("\n strCterAge : " + strCterAge);
		buffer.append("\n strSex : " + strSex);
		buffer.append("\n strJob : " + strJob);
		buffer.append("\n strText : " + strText);
		buffer.append("\n strVoice : " + strVoice);
		buffer.append("\n strGraphic: " + strGraphic);
		buffer.append("\n strAuthor : " + strAuthor);
		buffer.append("\n strSingleApp : " + strSingleApp);		
		buffer.append("\n strTstoreCode : " + strTstoreCode);
		buffer.append("\n strEnding : " + strEnding);
		buffer.append("\n strSms : " + strSms);
		buffer.append("\n strNew : " + strNew);
		buffer.append("\n strUp : " + strUp);	
		buffer.append("\n strTitle : " + strTitle);	
		buffer.append("\n strUS : " + strUS);	
		buffer.append("\n strJP : " + strJP);
		buffer.append("\n strCN : " + strCN);	
		buffer.append("\n strAuthorNotice : " + strAuthorNotice);
		
		buffer.append("\n strEventType : " + strEventType);	
		buffer.append("\n strEventStartDate : " + strEventStartDate);
		buffer.append("\n strEventEndDate : " + strEventEndDate);
		buffer.append("\n nEventStartEp : " + nEventStartEp);
		buffer.append("\n nEventEndEp : " + nEventEndEp);
		
		buffer.append("\n nBooksCount : " + nBooksCount);
		
		return buffer.toString();
	}
	
}
