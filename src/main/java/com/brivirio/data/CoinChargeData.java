/*
 * Holds one coin charge record parsed from a server JSON object, with setData filling every field
 * and toString giving a multi-line dump for logging.
 */
package com.brivirio.data;

import com.jijon.util.UJson;

import org.json.JSONObject;

public class CoinChargeData {

	public String strStoreCode;
	public String strStoreCodeName;
	public String strTitle;
	public String strPrice;
	
	public int nCoin;
	public int nFreeCoin;
	public int nLips;
	public int nFreeLips;
	
	public String strDate;
	
	/**
	 * Each field is overwritten on every call, so one instance can be reused for the next record;
	 * price and date stay as the raw strings from the JSON, with no number or date parsing.
	 */
	public void setData(JSONObject params) {
		strStoreCode = UJson.getString(params, "store_code", "");
		strStoreCodeName = UJson.getString(params, "store_code_name", "");
		strTitle = UJson.getString(params, "pay_text", "");
		strPrice = UJson.getString(params, "price", "");
		nCoin = UJson.getInt(params, "coin", 0);
		nFreeCoin = UJson.getInt(params, "free_coin", 0);
		nLips = UJson.getInt(params, "lips", 0);
		nFreeLips = UJson.getInt(params, "free_lips", 0);
		strDate = UJson.getString(params, "reg_date", "");
	}
	
	/**
	 * Prints only part of the record: the free coin, lips and free lips counts are left out.
	 */
	@Override
	public String toString() {
		StringBuffer message = new StringBuffer();
		message.append(" strStoreCode : " + strStoreCode);
		message.append("\n strStoreCodeName : " + strStoreCodeName);
		message.append("\n strTitle : " + strTitle);
		message.append("\n strPrice : " + strPrice);
		message.append("\n nCoin : " + nCoin);
		message.append("\n strDate : " + strDate);
		return message.toString();
	}
}
