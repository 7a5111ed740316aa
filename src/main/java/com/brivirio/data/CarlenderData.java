/*
 * Reads one calendar entry's type, coin count, lips count and attendance flag from JSON text into
 * public fields. toString prints them.
 */
package com.brivirio.data;

import com.jijon.util.UJson;

import org.json.JSONObject;

/**
 * 출석부 변수 클리스 
 * 
 *
 */
public class CarlenderData {
	
	/**
	 * These type codes are public static but not final, so any code can change them at run time.
	 */
	public static int ATTEND_COIN = 1;
	public static int ATTEND_LIOS = 2;
	public static int ATTEND_CL = 3;
	public static int ATTEND_RANDOM = 4;
	
	public int nCoin;
	public int nLips;
	public int nType;
	public String strAttend;
	
	/**
	 * Returns false if the text is not a JSON object. The attendance flag is read from the key
	 * "isanttend" and defaults to "Y".
	 */
	public boolean setData(String date, String json){
		boolean bRet = false;
		try{
			JSONObject obj = new JSONObject(json);
			
			// 타입 
			nType = UJson.getInt(obj, "type", 0);
			// 코인 
			nCoin = UJson.getInt(obj, "coin", 0);
			// 하트 
			nLips = UJson.getInt(obj, "lips", 0);
			// 출석 여부 
			strAttend = UJson.getString(obj, "isanttend", "Y");
			bRet = true;
		}catch(Exception e){
		}
		return bRet;
	}
	
	@Override
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append(" nType : " + nType);
		buffer.append("\n nCoin : " + nCoin);
		buffer.append("\n nLips : " + nLips);
		buffer.append("\n strAttend : " +  strAttend);
		
		return buffer.toString();
	}
	
}
