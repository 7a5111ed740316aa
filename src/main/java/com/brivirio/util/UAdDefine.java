package com.brivirio.util;

import com.jijon.util.UJson;

import org.json.JSONObject;

/****************************************************************************************************
 * UAdDefine : 광고 정의
 ****************************************************************************************************
 */
public class UAdDefine {

    /******************************************************************************************************
     * 광고 정보
     ******************************************************************************************************
     */
    public static boolean AD_NATIVE_USE = false; // 네이티브 광고 사용
    public static int AD_NATIVE_COUNT = 5;         // 네이티브 광고 노출 갯수
    public static boolean AD_VIDEO_USE = false;  // 동영상 광고 사용
    public static int AD_VIDEO_DELAY_TIME = 60;  // 동영상 광고 스킵 시간
    public static int AD_VIDEO_DAY_COUNT = 5;    // 동영상 광고 일 노출 갯수
    public static int AD_VIDEO_MY_COUNT = 0;     // 동영상 광고 내가 본 갯수
    public static int AD_VIDEO_REWARD_LIPS = 1;  // 동영상 광고 재화 지급 갯수
    public static int AD_VIDEO_REWARD_COIN = 0; // 동영상 광고 재화 지급 갯수
    public static String AD_VIDEO_START_DATE = "";  // 동영상 광고 시작일자
    public static String AD_VIDEO_END_DATE = "";    // 동영상 광고 종료일자

    /**
     * 광고 정보 재로딩
     * @param jObject
     */
    public static void setAdData(JSONObject jObject){

        if( jObject == null ){
            return;
        }

        try {

            JSONObject jAD_Data = jObject.getJSONObject("ad");

            // Only the exact string "Y" turns a flag on. "y", "N" or any other value turns it off.
            AD_NATIVE_USE = UJson.getString(jAD_Data, "is_use_native", "N").equals("Y");
            AD_NATIVE_COUNT = UJson.getInt(jAD_Data, "native_cnt", 5);
            AD_VIDEO_USE = UJson.getString(jAD_Data, "is_use_video", "N").equals("Y");
            // The fallbacks passed here are not the field initializers (30 vs 60, 5 vs 0, and 0 vs
            // 1 for lips). After a reload, a missing key yields these values rather than the
            // startup ones.
            AD_VIDEO_DELAY_TIME = UJson.getInt(jAD_Data, "video_delay", 30);
            AD_VIDEO_DAY_COUNT = UJson.getInt(jAD_Data, "video_cnt", 5);
            AD_VIDEO_MY_COUNT = UJson.getInt(jAD_Data, "video_my_cnt", 5);
            AD_VIDEO_REWARD_COIN = UJson.getInt(jAD_Data, "video_coin", 0);
            AD_VIDEO_REWARD_LIPS = UJson.getInt(jAD_Data, "video_lips", 0);
            // The empty string is both the initial value and the fallback for both dates.
            AD_VIDEO_START_DATE = UJson.getString(jAD_Data, "video_start_date", "");
            AD_VIDEO_END_DATE = UJson.getString(jAD_Data, "video_end_date", "");

        }catch (Exception e){
        }
    }



}
