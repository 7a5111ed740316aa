/*
 * Sends Firebase Analytics events. sendLog logs a named event carrying one key/value parameter and
 * skips the event if any part is empty; onCreate logs a screen_view event.
 */
package com.brivirio.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.brivirio.secretlove.MyApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

public class UGoogleAnalytics {

	// Activity
	public static final String CATEGORY_ERROR = "APP_ERROR";
	public static final String CATEGORY_NOTICE = "APP_NOTICE";
	public static final String CATEGORY_LOGO = "APP_LOGO";
	public static final String CATEGORY_BOOK = "APP_BOOK";
	public static final String CATEGORY_CHARGE = "APP_CHARGE";
	public static final String CATEGORY_GENRE = "APP_GENRE";
	public static final String CATEGORY_PROFILE = "APP_PROFILE";
	public static final String CATEGORY_AD = "APP_AD";
	public static final String CATEGORY_EPISODE = "APP_EPISODE";
	public static final String CATEGORY_QUICK_LINK = "APP_QUICK_LINK";
	
	// Action
	
	public static final String ACTION_EXCEPTION = "에러";
	public static final String ACTION_BUTTON_CLICK = "버튼클릭";
	public static final String ACTION_SEARCH = "검색";
	public static final String ACTION_SMS = "문자";
	public static final String ACTION_PAYMENT_CLINK = "결제클릭";
	public static final String ACTION_AD = "광고";
    public static final String ACTION_FREE_CLICK = "무료클릭";
    public static final String ACTION_GACHA = "가챠";

    /**
     * firebase analytics 로그를 보내기 위한 함수
     * @param fireBaseAnalytics firebase instance
     * @param eventName 이벤트 이름
     * @param categoryName 라벨 구분 
     * @param detailName 디테일 이름
     */
    public static void sendLog(FirebaseAnalytics fireBaseAnalytics, String eventName, String categoryName, String detailName){

        // TextUtils.isEmpty treats null and "" alike, so a missing name silently drops the event.
        if( TextUtils.isEmpty(eventName) || TextUtils.isEmpty(categoryName) || TextUtils.isEmpty(detailName) ){
            return;
        }

        Bundle params = new Bundle();
        // The category name becomes the parameter key and the detail its value. sendLog(fa, "e",
        // CATEGORY_BOOK, "open") logs event "e" with {"APP_BOOK": "open"}.
        params.putString(categoryName, detailName);

        fireBaseAnalytics.logEvent(eventName, params);

    }
	
    /** Logs a screen view of the named screen. */
    public static void onCreate(MyApplication application, String screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        // The analytics instance is looked up from the application on each call, so no instance
        // has to be passed in.
        FirebaseAnalytics.getInstance(application).logEvent("screen_view", params);
    }

}
