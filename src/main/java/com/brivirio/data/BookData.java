/*
 * Turns one chapter's JSON text into a book record: ids, title, download and share addresses, coin
 * values, a list of PageData pages, gift names and sound names. setData clears the three lists,
 * fills the scalar fields, then calls setPageData, setGift and setSound in that order, and returns
 * false if anything inside its try block throws. A page that names an event also makes this class
 * write the static UDefine.SAVE_REPLY_CTER, so parsing touches state shared outside the object.
 */
package com.brivirio.data;

import android.text.TextUtils;

import com.brivirio.util.UDefine;
import com.jijon.util.UJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 책 변수 클리스 
 * 
 *
 */
public class BookData {
	
	public String strBookID;
	public String strChapterID;
	public String strNextChapterID;
	public String strTitle;
	public String strDownUrl;
	public String strSharedUrl;
	public ArrayList<PageData> mPageDataList;
	public int nCoin;
	public int nNextCoin;
	public int nCoinMode;
	public int nNextCoinMode;
	public ArrayList<String> arrGiftList;
	public ArrayList<String> arrSoundList;
	
	public BookData(){
		arrGiftList = new ArrayList<String>();
		arrSoundList = new ArrayList<String>();
		mPageDataList = new ArrayList<PageData>();
	}
	
	/**
	 * The lists are cleared before parsing, so calling this again replaces the previous chapter
	 * instead of appending to it. The next chapter id comes from the caller, not from the JSON.
	 */
	public boolean setData(String nextchapterID, String json){
		boolean bRet = false;
		arrGiftList.clear();
		arrSoundList.clear();
		mPageDataList.clear();
		try{
			JSONObject obj = new JSONObject(json);
			// 책ID
			strBookID = UJson.getString(obj, "bid", "");			
			strChapterID = UJson.getString(obj, "cid", "");
			strNextChapterID = nextchapterID;
			strTitle = UJson.getString(obj, "title", "");			
			strDownUrl = UJson.getString(obj, "down_url", "");
			strSharedUrl = UJson.getString(obj, "shared_url", "");
			// 결제 관련 
			nCoin = UJson.getInt(obj, "coin", 0);
			nNextCoin = UJson.getInt(obj, "ncoin", 0);
			nCoinMode = UJson.getInt(obj, "coinmode", 0);	
			nNextCoinMode = UJson.getInt(obj, "ncoinmode", 0);
						
			// 페이지 정보 및 이벤트 처리 
			setPageData(obj);
			// 선물목록 처리 
			setGift(UJson.getJSONArray(obj, "giftnames"));
			// 사운드 목록 처리 
			setSound(UJson.getJSONArray(obj, "telsounds"));			
			// Reached only if no step above threw; on failure, fields already assigned keep their
			// new values.
			bRet = true;
		}catch(Exception e){
		}
		return bRet;
	}	
	
	/**
	 * Adds each entry's non-empty "snd" string without clearing the list first. If one entry is
	 * not an object, the exception ends the loop, but sounds added before it stay.
	 */
	public void setSound(JSONArray arr){
		try{
			if(arr != null && arr.length() > 0){
				for(int i=0;i<arr.length();i++){
					String sound = UJson.getString(arr.getJSONObject(i), "snd", "");
					if(!TextUtils.isEmpty(sound)){
						arrSoundList.add(sound);
					}					
				}
			}
		}catch(Exception e){}
	}
	
	public void setGift(JSONArray arr){
		try{
			if(arr != null && arr.length() > 0){
				for(int i=0;i<arr.length();i++){
					String giftname = UJson.getString(arr.getJSONObject(i), "txt", "");
					if(!TextUtils.isEmpty(giftname)){
						arrGiftList.add(giftname);
					}					
				}
			}
		}catch(Exception e){}
	}
	
	/**
	 * A page's "event" value is looked up as a key on the chapter object, not on the page: a page
	 * with event "ev1" gets obj's "ev1" object. The try is per page, so a failing page is skipped
	 * and later pages still load.
	 */
	public void setPageData(JSONObject obj){
		//페이지 객체 처리
		JSONArray pagearray = UJson.getJSONArray(obj, "page");
		if(pagearray != null){
			for(int i=0;i<pagearray.length();i++){				
				PageData pageData = null;
				try{
					// 페이지 객체 
					JSONObject pageObj = pagearray.getJSONObject(i);
					// 이벤트 체크					
					String strEvent = UJson.getString(pageObj, "event", "");		
					// 이벤트 객체					
					JSONObject eventObj = null;			
					if(!TextUtils.isEmpty(strEvent)) {
						UDefine.SAVE_REPLY_CTER = UDefine.SAVE_CTER;									
						eventObj = UJson.getJSONObject(obj, strEvent);
					}
					pageData = new PageData(pageObj, eventObj, false);										
				} catch(Exception e){}
				if(pageData != null) {
					mPageDataList.add(pageData);
				}
			}
		}
	}	
	
	@Override
	public String toString(){
		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(" bookID : " + strBookID);
		buffer.append("\n chapterID : " + strChapterID);
		buffer.append("\n nextChapterID : " + strNextChapterID);
		buffer.append("\n strTitle : " +  strTitle);
		buffer.append("\n strDownUrl : " +  strDownUrl);
		
		for(int i=0;i<mPageDataList.size();i++){
			buffer.append("\n mPageDataList["+i+"] : " +  mPageDataList.get(i).toString());
		}
		
		return buffer.toString();
	}
	
}
