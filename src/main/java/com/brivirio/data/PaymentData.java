/*
 * Holds one purchasable product read from a JSON object: store and product codes, title, price,
 * and coin and lips amounts kept as strings. The pg_menu and pg_menu_title arrays come from
 * pipe-separated strings. getPayLoadData returns the uid as text.
 */
package com.brivirio.data;

import android.text.TextUtils;

import com.jijon.util.UJson;

import org.json.JSONObject;

public class PaymentData {

    public String strStoreCode;
    public String strCode;
    public String strTitle;
    public String strPrice;
    public String strCoin;
    public String strFreeCoin;
    public String strLips;
    public String strFreeLips;
    public int nIndex;

    public String strPgCode;
    public String[] pg_menu;
    public String[] pg_menu_title;

    public PaymentData() {

    }

    /**
     * Returns nIndex as decimal text; for example, uid 42 gives "42". It gives "0" when setData
     * was not called or the uid is missing.
     */
    public String getPayLoadData() {

        return nIndex + "";
    }

    /**
     * Missing keys give "" for strings and 0 for the uid, and prices and amounts are not parsed as
     * numbers.
     */
    public void setData(JSONObject jsnObject) {
        nIndex = UJson.getInt(jsnObject, "uid", 0);
        strStoreCode = UJson.getString(jsnObject, "store_code", "");
        strCode = UJson.getString(jsnObject, "p_code", "");
        strTitle = UJson.getString(jsnObject, "pay_text", "");
        strPrice = UJson.getString(jsnObject, "price", "");
        strCoin = UJson.getString(jsnObject, "coin", "");
        strFreeCoin = UJson.getString(jsnObject, "free_coin", "");
        strLips = UJson.getString(jsnObject, "lips", "");
        strFreeLips = UJson.getString(jsnObject, "free_lips", "");

        strPgCode = UJson.getString(jsnObject, "pg_code", "");

        String strMenuData = UJson.getString(jsnObject, "pg_menu", "");
        // The pipe is escaped because split takes a regular expression, so "a|b" gives ["a","b"].
        // An empty value leaves the array untouched, which is null on a fresh object.
        if (TextUtils.isEmpty(strMenuData) == false) {
            pg_menu = strMenuData.split("\\|");
        }

        strMenuData = UJson.getString(jsnObject, "pg_menu_title", "");
        if (TextUtils.isEmpty(strMenuData) == false) {
            pg_menu_title = strMenuData.split("\\|");
        }
    }

    /**
     * Prints each menu entry and title on its own line and skips either array when it is null.
     */
    @Override
    public String toString() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(" strStoreCode : " + strStoreCode);

        strBuffer.append("\n strCode : " + strCode);
        strBuffer.append("\n strTitle : " + strTitle);
        strBuffer.append("\n strPrice : " + strPrice);
        strBuffer.append("\n strCoin : " + strCoin);
        strBuffer.append("\n strFreeCoin : " + strFreeCoin);
        strBuffer.append("\n strLips : " + strLips);
        strBuffer.append("\n strFreeLips : " + strFreeLips);
        strBuffer.append("\n strPgCode : " + strPgCode);

        if (pg_menu != null) {
            for (String str : pg_menu) {
                strBuffer.append("\n pg_menu : " + str);
            }
        }
        if (pg_menu_title != null) {
            for (String str : pg_menu_title) {
                strBuffer.append("\n pg_menu_title : " + str);
            }
        }
        return strBuffer.toString();
    }
}
