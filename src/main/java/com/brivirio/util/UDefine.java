/*
 * Holds process-wide constants and mutable static state shared across the app: request,
 * notification and view-type codes, size limits, coin amounts, the user's currency balances, saved
 * scene selections and the server-supplied genre, SMS, zone and gallery lists. Its methods derive
 * storage paths from a Context, look up a genre by its code, and overwrite the four balances from
 * a JSON object.
 */
package com.brivirio.util;

import android.content.Context;
import android.text.TextUtils;

import com.brivirio.data.GalleryData;
import com.brivirio.data.GenreData;
import com.brivirio.data.SmsListData;
import com.brivirio.data.ZoneData;
import com.jijon.util.UJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/****************************************************************************************************
 * UDefine : 사용되는 전역 데이터
 ****************************************************************************************************
 */

public class UDefine {

    /******************************************************************************************************
     * 디바이스에 따른 설정 입니다.
     * 0 : VEGA
     * 1 : SAMSUNG
     * 2 : LG
     ******************************************************************************************************
     */
    public static final int DEVICE_VEGA = 0;
    public static final int DEVICE_SAMSUNG = 1;
    public static final int DEVICE_LG = 2;

    /******************************************************************************************************
     * 버전에 따른 설정 입니다.
     * 1 : 구글
     * 2 : T-STORE
     ******************************************************************************************************
     */
    public static final int TSTORE = 2;
    public static final int GOOGLE = 1;

    public static final String TSTORE_APPID = "OA00695714";
    public static final boolean INAPP_CHARGE = true;

    /******************************************************************************************************
     * PUSH 설정값
     ******************************************************************************************************
     */
    public static final int PUSH_ON = 0;
    /**
     * PUSH_ON, PUSH_SILENCE and PUSH_OFF are distinct setting codes 0 to 2; PUSH_OFF_TIME is a
     * separate value, not one of those settings.
     */
    public static final int PUSH_SILENCE = 1;
    public static final int PUSH_OFF = 2;
    public static final int PUSH_OFF_TIME = 72;


    // LOG OUT TIMEOUT
    public static final int BACK_FINISH_TIME = 180000;

    // 리스트와 그리드의 한컬럼당 아이템개수
    public static final int CARD_NUM_COLUMN = 7;
    public static final int LOW_CARD_NUM_COLUMN = 8;

    // 공지 알림 아이디
    public static final int NOTI_ALARM = 999;
    /**
     * Each notification id differs from the others, so notifications posted under different
     * constants do not replace one another.
     */
    public static final int NOTI_OVERLAP = 888;
    public static final int NOTI_EPISODE = 8000000;
    public static final int NOTI_SMS = 7000000;
    public static final int NOTI_ZONE = 9000000;

    // 프로필 / 테마 화면 구성
    public static final int ADAPTER_TYPE_HEADER = 0;
    /**
     * Distinct view-type codes, so an adapter can tell header rows from item rows.
     */
    public static final int ADAPTER_TYPE_VIEWS = 1;

    public static final String SNS_GOOGLE = "GOOGLE";
    public static final String SNS_TWITTER = "TWITTER";
    public static final String SNS_FACE = "FACE";
    public static final String SNS_KAKAO = "KAKAO";
    public static final String SNS_SHARE = "SHARE";
    public static final String SNS_YOUTUBE = "YOUTUBE";
    public static final String SNS_KAKAOPLUS = "KAKAOPLUS";

    // 가챠 추출 갯수
    public static int GACHA_PREMIUM_COIN = 60;
    /**
     * Unlike the constants around them these amounts are non-final, so code elsewhere can change
     * them at runtime and every reader sees the new value.
     */
    public static int GACHA_COIN = 20;

    // 갤러리 썸네일 생성 재화 갯수
    public static int THUMBNAIL_COIN = 20;
    public static int NICKNAME_COIN = 20;

    /******************************************************************************************************
     * 해장지 쿠폰 지급 회차
     * 0:앱설치 / 1:광고시청후 / 2:전면광고후
     ******************************************************************************************************
     */
    public static final int ATTEND_APP = 0;
    public static final int ATTEND_AD = 1;
    public static final int ATTEND_AD_FULL = 2;

    /******************************************************************************************************
     * 말풍선 공통
     ******************************************************************************************************
     */
    public static final int DB_LIMIT = 1000;
    public static final int SDCARD_MAX = 300;
    public static final int SEARCH_LIMIT = 50;
    public static final int BOOK_LIMIT = 20;
    public static final int CARD_LIMIT = 160;
    public static final int INSERT_MAX = 50;

    public static final String DB_INSERT = "DB_INSERT";
    public static final String DB_RESTORATION = "DB_RESTORATION";

    /******************************************************************************************************
     * 말풍선 무료 보기 아이콘 Position
     ******************************************************************************************************
     */
    public static final int GOOD_BUBBLE = 1;

    /******************************************************************************************************
     * 말풍선 리스트 이벤트 분류
     ******************************************************************************************************
     */
    public static final int EVENT_EMPTY = 0;
    public static final int EVENT_FREE = 1;
    public static final int EVENT_HALF = 2;
    public static final int EVENT_TODAY = 3;

    /******************************************************************************************************
     * 사용자 계정관련
     ******************************************************************************************************
     */
    public static int USER_COIN = 0;
    /**
     * The four balances start at 0 and are overwritten together by setCoinData.
     */
    public static int USER_FREE_COIN = 0;
    public static int USER_LIPS = 0;
    public static int USER_FREE_LIPS = 0;

    public static String ZONE_CODE = "";
    public static int ZONE_UID = 0;

    /******************************************************************************************************
     * 관리자 모드 정보
     ******************************************************************************************************
     */
    public static boolean ADMIN = false;

    /******************************************************************************************************
     * 공통 JSON 데이타
     ******************************************************************************************************
     */
    public static List<GenreData> GENRE_LIST_DATA;
    /**
     * These lists stay null until assigned, which is why getGenreData checks for null before
     * iterating.
     */
    public static List<SmsListData> SMS_LIST_DATA;
    public static List<ZoneData> ZONE_LIST_DATA;

    /**
     * GALLERY_DATA starts as an empty list instead, so it can be iterated without a null check.
     */
    public static List<GalleryData> GALLERY_DATA = new ArrayList<>();

    /**
     * Linear search returning the first genre whose strCode equals the argument. It returns null
     * when the list is unset, when nothing matches, or when the argument is null, because
     * equals(null) is false. With codes A and B, getGenreData("B") compares both and returns the
     * second entry.
     */
    public static GenreData getGenreData(String strCode){

        if( GENRE_LIST_DATA != null ){

            for( GenreData data : GENRE_LIST_DATA ){

                if( data.strCode.equals(strCode) ){
                    return data;
                }
            }
        }
        return null;
    }

    /******************************************************************************************************
     * 공통으로 쓰이는 일부 정적변수값
     ******************************************************************************************************
     */

    public static boolean isPhone = false;

    // 이전 실행한 액티비티
    public static boolean AGREEMENT_ACTIVITY = false;
    public static boolean SMS_ACTIVITY = false;
    public static boolean LOGO_ACTIVITY = false;
    /**
     * All request codes in this block, plus ACTIVITY_PAYMENT_REQUEST and ACTIVITY_RESULT_EMPTY,
     * are distinct. A new code must avoid every one of them so results can still be told apart.
     */
    public static final int ACTIVITY_RESULT_TEL_SEND = 400;
    public static final int ACTIVITY_RESULT_TEL_CALL = 500;
    public static final int ACTIVITY_RESULT_GACHA_PULL = 600;
    public static final int ACTIVITY_RESULT_GACHA = 700;
    public static final int ACTIVITY_RESULT_DOWNLOAD = 800;
    public static final int ACTIVITY_RESULT_CAMERA = 900;
    public static final int ACTIVITY_RESULT_GALLERY = 901;
    public static final int ACTIVITY_RESULT_CROP = 902;

    public static final int ACTIVITY_RESULT_AUTH = 1100;
    public static final int ACTIVITY_RESULT_APP_AUTH = 1200;
    public static final int ACTIVITY_RESULT_AGREEMENT = 1300;
    public static final int ACTIVITY_RESULT_SMS_SEND = 100;
    public static final int ACTIVITY_RESULT_SMS_SEND_REPLY = 200;
    public static final int ACTIVITY_RESULT_SMS_RECEIVE = 300;

    /**
     * 결제 처리용 request code
     */
    public static final int ACTIVITY_PAYMENT_REQUEST = 10001;
    public static final int ACTIVITY_RESULT_EMPTY = 9999;

    public static final String TEMP_THUMB_IMAGE = "thumb.jpg";
    public static final String TEMP_GALLERY_IMAGE = "gallery.jpg";
    public static final String TEMP_CS_IMAGE = "cs_thumb.jpg";

    /**
     * Internal storage, never null, ending in a slash so a file name can be appended directly, as
     * in <filesDir>/download/.
     */
    public static String SD_PATH(Context context) {
        return context.getFilesDir().getPath() + "/download/";
    }

    /**
     * getExternalFilesDir(null) returns null when shared storage is unavailable, and this method
     * then returns null. Otherwise the code "abc" gives <externalFilesDir>/abc/.
     */
    public static String BASE_PATH(Context context, String strCode) {

        if (context.getExternalFilesDir(null) != null) {
            return context.getExternalFilesDir(null).getPath() + "/" + strCode + "/";
        }
        return null;
    }

    /**
     * VOICE_PATH, SHARED_PATH and GACHA_PATH follow the same null rule as BASE_PATH, each with a
     * fixed folder name.
     */
    public static String VOICE_PATH(Context context) {

        if (context.getExternalFilesDir(null) != null) {
            return context.getExternalFilesDir(null).getPath() + "/voice/";
        }
        return null;
    }

    /**
     * Built on BASE_PATH, so the result is null exactly when BASE_PATH is null. A non-null base
     * always ends in a slash and is never empty. For "abc" it gives <externalFilesDir>/abc/res/.
     */
    public static String RES_PATH(Context context, String strCode){

        if( TextUtils.isEmpty(BASE_PATH(context, strCode)) == false ){
            return BASE_PATH(context, strCode) + "res/";
        }
        return null;
    }

    public static String SHARED_PATH(Context context) {

        if (context.getExternalFilesDir(null) != null) {
            return context.getExternalFilesDir(null).getPath() + "/shared/";
        }

        return null;
    }

    public static String GACHA_PATH(Context context) {
        if (context.getExternalFilesDir(null) != null) {
            return context.getExternalFilesDir(null).getPath() + "/gacha/";
        }
        return null;
    }

    /**
     * Builds only a file name, with no directory: "abc" gives jsonData_abc.json.
     */
    public static String FILE_JSON(String strCode) {
        return "jsonData_" + strCode + ".json";
    }

    /**
     * True only when the name begins with "ee" or "gg", since indexOf == 0 is a prefix test:
     * "eegg" is true and "egg" is false. strFileName must be non-null, or indexOf throws.
     */
    public static boolean isSharedFile(String strFileName) {

        if (strFileName.indexOf("ee") == 0 || strFileName.indexOf("gg") == 0) {
            return true;
        }

        return false;
    }

    public static String SMS_BOOK_ID;
    public static String SMS_IMAGE = "smsimage:";
    public static String SMS_SOUND = "smssnd:";

    /******************************************************************************************************
     * CTER 공통 정의 ( 불려지는 CTER 의 위치값 )
     ******************************************************************************************************
     */
    public static final int CTER_EMPTY = -1;
    public static final int CTER_CENTER = 0;
    public static final int CTER_LEFT = 1;
    public static final int CTER_RIGHT = 2;

    // 포지션 ( 0:왼쪽, 1:오른쪽, 2:관리자 )
    public static final int POS_LEFT = 0;
    public static final int POS_RIGHT = 1;
    public static final int POS_ADMIN = 2;

    /**
     * Saved scene selections: process-wide statics that start empty or 0 and last only as long as
     * the process.
     */
    public static String SAVE_BG = "";
    public static String SAVE_CTER = "";
    public static int SAVE_CTER_POS = 0;
    public static String SAVE_EXTRA = "";
    public static int SAVE_EXTRA_POS = 0;
    public static String SAVE_EFFECT = "";
    public static String SAVE_BGM = "";
    public static String SAVE_REPLY_CTER = "";
    public static int SAVE_REPLY_CTER_POS = 0;

    public static String SAVE_REPLY_EXTRA = "";
    public static int SAVE_REPLY_EXTRA_POS = 0;
    public static String SAVE_REPLY_EFFECT = "";


    public static String VOICE_DOWN_URL;

    /**
     * Each of coin, free_coin, lips and free_lips is read with 0 as the fallback. All four fields
     * are overwritten even when only some keys are present.
     */
    public static void setCoinData(JSONObject jObject) {

        // 사용자 재화
        UDefine.USER_COIN = UJson.getInt(jObject, "coin", 0);
        UDefine.USER_FREE_COIN = UJson.getInt(jObject, "free_coin", 0);
        UDefine.USER_LIPS = UJson.getInt(jObject, "lips", 0);
        UDefine.USER_FREE_LIPS = UJson.getInt(jObject, "free_lips", 0);
        }



}
