/*
 * Builds the request parameters for the app's server calls: each builder method returns a fresh
 * map of form field names to string values, and the int constants give each server call a code.
 * Most builders begin the same way: they read the stored encrypted device ID and send it as
 * "device_enc", or send the device UUID as "dvid" when nothing is stored. Numbers and booleans
 * become strings ("3", "Y"/"N") before they go into a map. The class keeps no state of its own.
 * What it reads at call time is the app's preferences, the device and package info, and the cheat
 * flag on the MyApplication singleton, so the same call can return a different map if any of these
 * change between calls.
 */
package com.brivirio.http;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.brivirio.secretlove.MyApplication;
import com.brivirio.secretlove.R;
import com.jijon.net.http.HttpDefProtocol;
import com.jijon.util.UFile;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import java.io.File;
import java.util.HashMap;

/**
 * HTTPプロトコルデータ
 */
public class HttpProtocol implements HttpDefProtocol {

    /* URL区分 */
    public static final String APP_CODE = "bp_secret_love";  // アプリコード

    /**
     * Each API code from 1 to 74 is used exactly once, except 2, which is not used at all. No two
     * constants share a value, so one int is enough to tell the requests apart. A new constant
     * must take a value that is not already listed here, or two requests would become
     * indistinguishable.
     */
    public static final int API_BOOKINFO = 1; // 作品一覧
    public static final int API_BOOKINFO_DETAIL = 17; // 作品情報（詳細）
    public static final int API_LOG = 3; // ログ
    public static final int API_CHAPTER = 4; // チャプター
    public static final int API_CHAPTER_LOG = 39; // チャプターログ
    public static final int API_ROOM_CHECK = 63; // 購入済確認
    public static final int API_ROOM_LIST = 15; // マイ本棚
    public static final int API_ROOM_OUT = 37; // 退室
    public static final int API_BOOK_MARK = 40; // 本棚保存・削除
    public static final int API_CHAPTER_LIST = 13; // エピソードリスト
    public static final int API_PUSH = 5; // プッシュ番号
    public static final int API_VERSION = 6; // アプリバージョン
    public static final int API_SMS_SEND = 7; // 履歴の送信
    public static final int API_SMS_LIST = 16; // 履歴
    public static final int API_SMS_RESTORATION = 22; // 復元
    public static final int API_SMS_DOWN = 33; // ダウンロード
    public static final int API_PAYMENT_LIST = 10; // 決済リスト
    public static final int API_COIN_CHARGE = 11; // コイン充電
    public static final int API_COIN_CONSUME = 12; // コイン消費
    public static final int API_COIN = 9; // コイン
    public static final int API_HISTORY = 20; // 履歴データ
    public static final int API_GALLERY_LIST = 24; // ピックアップリスト
    public static final int API_GALLERY_CHARGE = 25; // ピックアップ購入
    public static final int API_NICKNAME_EDIT = 27; // NickName編集
    public static final int API_TEXT = 8; // テキスト
    public static final int API_TEXT_LIST = 14; // テキストリスト
    public static final int API_ZONE_GENRE = 23; // タグリスト
    public static final int API_COIN_CHARGE_LIST = 18; // コイン充電リスト
    public static final int API_COIN_USE_LIST = 19; // コイン消費リスト
    public static final int API_ERROR_LOG = 38; // エラーログ
    public static final int API_INIT_APP = 21; // APP初期化
    public static final int API_ZONE_DATA = 29; // ZONE_CODE地域
    public static final int API_LINK_LOG = 26; // リンクログ
    public static final int API_NOTICE_LOG = 41; // お知らせログ
    public static final int API_AGREEMENT = 56; // 規約・方針更新チェック
    public static final int API_AGREEMENT_CHILD = 57; //子供計画登録
    public static final int API_RECOMMEND = 28; // おすすめ登録
    public static final int API_ATTEND_CHECK = 44; // 出勤チェック
    public static final int API_ATTEND_REG = 45; // 出勤登録
    public static final int API_REVIEW_CHECK = 43; // レビューチェック
    public static final int API_REVIEW_REG = 42; // レビュー登録
    public static final int API_FREEAPP = 35; // 無料アプリリスト
    public static final int API_FREEAPP_CHARGE = 36; // 無料アプリ課金
    public static final int API_LEAVE = 49; // 退会登録

    public static final int API_REG_AD_VIDEO = 67; // 広告動画
    public static final int API_REG_AD_BANNER = 68; // 広告バナー
    public static final int API_REG_AD_SMS = 69; // 広告SMS
    public static final int API_AD_ATTEND_REG = 70; // 広告出勤計画
    public static final int API_REG_AD_VIEWER_FULL = 71; // ビューア戦面広告
    public static final int API_AD_POINT = 72; // ポイントリング
    public static final int API_REG_AD_VIEWER_EP = 73; // ビューア話数広告

    public static final int API_PUSH_LOG = 74; // プッシュログ

    public static final int API_GACHA_LIST = 30; //イベント用ガチャリスト
    public static final int API_GACHA_PULL = 31; //イベント用ガチャ単品・複数
    public static final int API_GACHA_TOTAL_LIST = 32; //イベント用ガチャ結果
    public static final int API_THUMBNAIL = 34; // サムネイルリスト
    public static final int API_THUMBNAIL_DELETE = 48; // サムネイル削除リスト
    public static final int API_VOICE_REG = 52; // 物語好み登録・キャンセル
    public static final int API_DECO_LIST = 53; // デコリスト
    public static final int API_DECO_REG = 54; // デコ登録・解除リスト
    public static final int API_MEMBER_INFO = 55; // 会員情報
    public static final int API_CS = 58; //CSメール
    public static final int API_CS_INIT = 59; //CS One to Oneメール更新
    public static final int API_REVIEW_COUNT = 60; //レビューカウント
    public static final int API_VOICE_SHOP_INIT = 61; //物語ショップInit
    public static final int API_VOICE_ETC_REG = 62; //物語ショップ申請
    public static final int API_REVIEW_REGISTER = 65; //WEB用レビュー投稿
    public static final int API_REVIEW_LIST = 64; //WEB用レビューリスト取得
    public static final int API_SEX = 66; //WEB用性別判断表示用

    public static final int API_GOOD_LIST = 51; // いいね!リスト
    public static final int API_SMS_GOOD = 50; // いいね!登録

    // Event用
    public static final int API_EVENT_SNS_REG = 46; // SNS共有登録 (####イベント用####)
    public static final int API_EVENT_SNS_CHECK = 47; // SNS共有参照 (####イベント用####)



    /* result code */
    public static final String APP_NODATA = "0";
    public static final String APP_SUCCESS = "200";

    /* 参照データ */
    public HashMap<String, String> getVersion() {
        // Unlike most builders here, this one sends no device identity at all, only the fixed app
        // code and the literal market value "1".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("app_code", APP_CODE);
        map.put("market", "1");
        return map;
    }

    /**
     * Short overload that passes cam_id 0. The full method always writes "sid", so a caller of
     * this overload sends "sid"="0", not an empty or missing field.
     */
    public HashMap<String, String> getBookInfoList(Context context, String zone, String genre_code,
                                                   String zcode, int page, String search_word, String search_author, int range) {
        return getBookInfoList(context, zone, genre_code, zcode, page, search_word, search_author, range, 0);
    }

    public HashMap<String, String> getBookInfoList(Context context, String zone, String genre_code,
                                                   String zcode, int page, String search_word, String search_author, int range, int cam_id) {
        HashMap<String, String> map = new HashMap<String, String>();

        // Shared identity step: the encrypted ID from preferences wins when it is non-empty.
        // TextUtils.isEmpty is true for both null and "", so either case falls back to the UUID.
        // Exactly one of "dvid" and "device_enc" ends up in the map, never both and never neither.
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        // Read from the application singleton each time a map is built, so toggling isCheatMode
        // only affects requests built afterwards. The "cheat" field is always present, as "Y" or
        // "N".
        if (MyApplication.getInstance().isCheatMode) {
            map.put("cheat", "Y");
        } else {
            map.put("cheat", "N");
        }

        map.put("mode", zone);
        // The int-to-String concatenation writes the page in decimal, so page 3 is sent as "3".
        // "range" is converted the same way, and the page size is fixed at "20" whatever the
        // caller wants.
        map.put("page", page + "");
        map.put("range", range + ""); // 地域指定
        map.put("count", "20");

        // キャンペーン指定
        map.put("sid", cam_id + "");

        // The optional filters genre_code, search and author are left out entirely when null or
        // empty. The server therefore sees an absent field, never an empty one, for an unused
        // filter.
        if (!TextUtils.isEmpty(genre_code))
            map.put("genre_code", genre_code);
        if (!TextUtils.isEmpty(search_word)) {
            map.put("search", search_word);
        }
        if (!TextUtils.isEmpty(search_author)) {
            map.put("author", search_author);
        }
        // zcode is put in without a check. HashMap accepts null values, so a null zcode is stored
        // as null and not skipped like the filters above.
        map.put("zcode", zcode);
        return map;
    }

    /**
     * Same identity and cheat-flag steps as the book list, plus only the book ID under "bid".
     */
    public HashMap<String, String> getBookInfoDetail(Context context, String bid) {
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("bid", bid);

        if (MyApplication.getInstance().isCheatMode) {
            map.put("cheat", "Y");
        } else {
            map.put("cheat", "N");
        }

        return map;
    }

    /**
     * The boolean del becomes "Y" or "N" under "roomout". The cheat flag is added the same way as
     * in the book list and detail requests.
     */
    public HashMap<String, String> getRoomOut(Context context, String bookNo, boolean del) {
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("bid", bookNo);
        map.put("roomout", del ? "Y" : "N");

        if (MyApplication.getInstance().isCheatMode) {
            map.put("cheat", "Y");
        } else {
            map.put("cheat", "N");
        }

        return map;
    }

    /**
     * flg true sends "bookmark"="Y" and false sends "N". The same request shape therefore serves
     * both saving and removing a book, with only this flag telling them apart.
     */
    public HashMap<String, String> getBookMark(Context context, String bookNo, boolean flg) {
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("bid", bookNo);
        map.put("bookmark", flg ? "Y" : "N");

        if (MyApplication.getInstance().isCheatMode) {
            map.put("cheat", "Y");
        } else {
            map.put("cheat", "N");
        }

        return map;
    }

	/**
	 * The zone argument is sent under the key "locale", not "mode" as in getBookInfoList. Cheat
	 * flag and identity are added as in the other book requests.
	 */
	public HashMap<String, String> getChapterList(Context context, String book_id, String zone) {
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("bid", book_id);
        map.put("locale", zone);

        if (MyApplication.getInstance().isCheatMode) {
            map.put("cheat", "Y");
        } else {
            map.put("cheat", "N");
        }

        return map;
    }

    /**
     * Every builder that sends "device_enc" gets its value from here. The preference key is the
     * string resource pref_deviceid_enc, looked up through context, so the context must be able to
     * resolve app resources. Callers test the result with TextUtils.isEmpty, so a missing
     * preference read as null and one read as "" take the same fallback.
     */
    public String getEncryptDeviceID(Context context) {
        return UPreferences.getString(context, context.getString(R.string.pref_deviceid_enc));
    }

    /**
     * Unlike the book requests, no cheat flag is sent. The chapter ID goes out under "uid", locale
     * is added only when non-empty, and heart is always sent, so heart 0 becomes "0".
     */
    public HashMap<String, String> getChapter(Context context, String chapter_id, String locale, int heart) {
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        if (!TextUtils.isEmpty(locale)) map.put("locale", locale);
        map.put("uid", chapter_id);
        map.put("heart", heart + "");
        return map;
    }

    /**
     * The message text goes under "txt". "sender" and "longmms" are fixed at "1", so callers
     * cannot change them through this method.
     */
    public HashMap<String, String> getSendSMS(Context context, String bookNo,
                                              String chapterNo, String smsNo, String type,
                                              String message) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("bid", bookNo);
        map.put("cid", chapterNo);
        map.put("mid", smsNo);
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("type", type);
        map.put("sender", "1");
        map.put("txt", message);
        map.put("longmms", "1");
        return map;
    }

    /**
     * This builder does not look at the stored encrypted ID. It always sends both the
     * Settings.Secure ANDROID_ID as "aid" and the device UUID as "dvid", so its result does not
     * depend on what is saved in preferences.
     */
    public HashMap<String, String> getInitData(Context context, String zcode) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("aid_check", "AID");
        map.put("aid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        map.put("dvid", UUtil.getDevicesUUID(context));
        map.put("zcode", zcode);
        map.put("market", "1");
        // Here "appver" carries the version name and "appver_code" the numeric code.
        // getPaymentList instead puts the numeric code under "appver".
        map.put("appver", UUtil.getVersionName(context));
        map.put("appver_code", UUtil.getVersionCode(context) + "");
        return map;
    }

    /**
     * SMSダウンロードリストを取得
     *
     * @param bid   作品ID
     * @param fname コンテンツファイル名
     * @param coin  消費コイン数
     * @return
     */
    public HashMap<String, String> getSmsDown(Context context, String bid, String fname, int coin, boolean isFull) {
        // The coin count is sent under the key "lips", e.g. coin 5 becomes "lips"="5".
        // "mode"="payment" is added only when isFull is false, so a full download request has no
        // "mode" key at all.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }

        map.put("bid", bid);
        map.put("lips", coin + "");
        map.put("fname", fname);
        if (!isFull) {
            map.put("mode", "payment");
        }

        return map;
    }

    /**
     * SMS履歴リストを取得
     *
     * @return
     */
    public HashMap<String, String> getSmsList(Context context, String bid, String sms_index, String last_sms_index) {
        // The argument names and keys cross over: sms_index is sent as "first_index" and
        // last_sms_index as "sms_index". Keep that pairing when changing callers or keys.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("bid", bid);
        map.put("first_index", sms_index); // 最後に取得したID指定
        map.put("sms_index", last_sms_index); //最後のID指定
        return map;
    }

    /**
     * SMS履歴リスト復元
     *
     * @param bid
     * @return
     */
    public HashMap<String, String> getSmsRestoration(Context context, String bid, String index) {
        // The index is sent as "first_index", the same key getSmsList uses for its sms_index
        // argument.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("bid", bid);
        map.put("first_index", index);
        return map;
    }

    /**
     * The version code comes from PackageManager. If getPackageInfo throws for any reason, the
     * exception is swallowed and app_version stays 0, so "appver_code" is sent as "0" rather than
     * the request failing.
     */
    public HashMap<String, String> setPushId(Context context, String push_id, String android_id) {
        int app_version = 0;
        try {
            app_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        HashMap<String, String> map = new HashMap<String, String>();
        // "aid" is read from Settings.Secure at call time, next to the identity step below, so
        // this request carries both the ANDROID_ID and either "dvid" or "device_enc".
        map.put("aid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        map.put("app_code", APP_CODE);
        map.put("appver_code", "" + app_version);
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("push_id", push_id);
        return map;
    }

    /**
     * Sends only the fixed app code plus the device identity, with no further fields.
     */
    public HashMap<String, String> setAgreementChild(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("app_code", APP_CODE);
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        return map;
    }


    /**
     * 本テクスト固有ID指定のみ
     *
     * @param uid
     * @return
     */
    public HashMap<String, String> getText(String uid) {
        // Only the text's ID is sent; no device identity is attached.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        return map;
    }

    /**
     * APP コードでテクストリスト取得
     *
     * @param app_code
     * @return
     */
    public HashMap<String, String> getTextList(String app_code) {
        // The app code is taken from the caller, not from APP_CODE. Passing APP_CODE here is what
        // sends this app's own code.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("app_code", app_code);
        return map;
    }

    /**
     * 決済リスト
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getPaymentList(Context context) {
        // "market" is fixed at "1", and "appver" holds the numeric version code converted to a
        // string, e.g. version code 42 becomes "42".
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("market", "1");
        map.put("appver", "" + UUtil.getVersionCode(context));
        return map;
    }

    /**
     * コイン消費
     *
     * @param context
     * @param bid
     * @param cid
     * @param nid
     * @param type
     * @return
     */
    public HashMap<String, String> getCoinConsume(Context context, String bid, String cid, String nid, String type) {
        // All four IDs are passed through as given, with no empty check, so a null argument is
        // stored as a null value in the map.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("bid", bid);
        map.put("cid", cid);
        map.put("nid", nid);
        map.put("type", type);
        return map;
    }


    /**
     * The caller's sex value is sent unchanged under "sex", after the usual identity field.
     */
    public HashMap<String, String> setRegSex(Context context, String sex) {
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("sex", sex);
        return map;
    }

    /**
     * ユーザ名変更
     *
     * @param context
     * @param nickname
     * @return
     */
    public HashMap<String, String> getNickNameEdit(Context context, String nickname) {
        // The nickname is sent as given. Any length or character rules must be applied by the
        // caller or the server, since nothing is checked here.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("nickname", nickname);
        return map;
    }

    /**
     * 地域データ取得
     *
     * @param context
     * @param zcode
     * @return
     */
    public HashMap<String, String> getZoneData(Context context, String zcode) {
        // Besides the identity field, sends the zone code and the fixed market value "1", the same
        // market literal used by getVersion, getInitData and getPaymentList.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("zcode", zcode);
        map.put("market", "1");
        return map;
    }

    /**
     * エラーログ
     *
     * @param context
     * @param url
     * @param json
     * @return
     */
    public HashMap<String, String> getErrorLog(Context context, String url, String json) {
        // The failing URL and the response JSON are sent as plain string fields alongside the
        // device identity.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("url", url);
        map.put("json", json);
        return map;
    }

    /**
     * リンクログ
     *
     * @param context
     * @param lid
     * @return
     */
    public HashMap<String, String> getLinkLog(Context context, String lid) {
        // Sends just the link ID after the identity step.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("lid", lid);
        return map;
    }

    /**
     * お知らせログ
     *
     * @param context
     * @param nid
     * @return
     */
    public HashMap<String, String> getNoticeLog(Context context, String nid) {
        // Sends just the notice ID after the identity step.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("nid", nid);
        return map;
    }

    /**
     * フリーアプリ用
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getFreeAppCharge(Context context, String fid) {
        // Sends just the free-app ID under "fid" after the identity step.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("fid", fid);
        return map;
    }

    /**
     * コイン購入リクエスト
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getCoinCharge(Context context,
                                                 String product_id, String signed_data,
                                                 String signature, String orderId, String regDate) {
        // The purchase data is passed through unchanged. Note the key spellings: orderId goes
        // under "orderid" and regDate under "reg_date".
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("product_id", product_id);
        map.put("signed_data", signed_data);
        map.put("signature", signature);
        map.put("orderid", orderId);
        map.put("reg_date", regDate);
        return map;
    }

    /**
     * コイン購入リクエスト
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getCoinChargeTstore(Context context, String marketProductId,
                                                       String orderId, String purchaseId) {
        // Everything is packed into one colon-joined field and always uses the device UUID, never
        // the encrypted ID. For UUID U, product P, order O and purchase X, "data1" is "U:P:O:X". A
        // null argument is concatenated as the text "null".
        String data1 = UUtil.getDevicesUUID(context)
                + ":" + marketProductId + ":" + orderId
                + ":" + purchaseId;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("data1", data1);
        return map;
    }

    /**
     * 退会処理
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getLeave(Context context, int leave_reason) {
        // Same single-field packing as getCoinChargeTstore: UUID U and reason 3 give
        // "data1"="U:3".
        String data1 = UUtil.getDevicesUUID(context) + ":" + leave_reason;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("data1", data1);
        return map;
    }

    /**
     * おすすめリスト
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getUserDataList(Context context, int page, String bookNo) {
        // Page size is fixed at "50". "bid" is added only when bookNo is non-empty, so one method
        // serves both the unfiltered list and the list for one book.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }

        map.put("count", "50");
        map.put("page", "" + page);

        if (!TextUtils.isEmpty(bookNo)) map.put("bid", bookNo);
        return map;
    }

    /**
     * ギャラリー購入リクエスト
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getGalleryCharge(Context context, String bid, String uid) {
        // "cid" is always "0" for gallery purchases; only the book and item IDs come from the
        // caller.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("bid", bid);
        map.put("cid", "0");
        map.put("uid", uid);
        return map;
    }

    /**
     * ギャラリーリスト
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getGalleryList(Context context, String bid) {
        // Sends only the book ID after the identity step.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("bid", bid);
        return map;
    }

    /**
     * デコ登録・解除
     *
     * @param context
     * @param dgid
     * @return
     */
    public HashMap<String, String> getDecoReg(Context context, String bid, String dgid) {
        // The same request serves both registering and removing a deco. Only bid and dgid are
        // sent, so whether it registers or removes is not chosen by any field built here.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("bid", bid);
        map.put("dgid", dgid);
        return map;
    }

    /**
     * デコリスト
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getDecoList(Context context, String bid, String defo_type, String dgid) {
        // defo_type is sent under the key "type". dgid is put in without a check, so a null dgid
        // becomes a null value in the map.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("bid", bid);
        map.put("type", defo_type);
        map.put("dgid", dgid);
        return map;
    }


    /**
     * イベントガチャ結果リスト
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getGachaTotalList(Context context, int gacha_type, int gacha_page) {
        // Passes count 0, which the full method treats as "no count", so the map has no "count"
        // key.
        return getGachaTotalList(context, gacha_type, gacha_page, 0);
    }

    /**
     * Result-list builder. It maps gacha_type to a "type" keyword and adds "count" only when
     * positive; "page" is always sent.
     */
    public HashMap<String, String> getGachaTotalList(Context context, int gacha_type, int gacha_page, int count) {
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }

        // The code-to-keyword mapping is 1 to "total", 2 to "low", 3 to "high" and 4 to "my". Any
        // other value, such as 0 or 5, adds no "type" key at all.
        if (gacha_type == 1) {
            map.put("type", "total");
        } else if (gacha_type == 4) {
            map.put("type", "my");
        } else if (gacha_type == 3) {
            map.put("type", "high");
        } else if (gacha_type == 2) {
            map.put("type", "low");
        }

        // Only a positive count is sent. With 0 or a negative value, count is left out, e.g. count
        // 10 gives "count"="10" and count 0 gives no key.
        if (count > 0) {
            map.put("count", "" + count);
        }
        map.put("page", "" + gacha_page);
        return map;
    }

    /**
     * いいね！登録
     *
     * @param context
     * @param sid
     * @param type
     * @return
     */
    public HashMap<String, String> getGood(Context context, String sid, String type) {
        // Like registration: sid and type are passed through as given after the identity step.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("sid", sid);
        map.put("type", type);
        return map;
    }


    /**
     * イベントガチャリクエスト(単発・複数)
     *
     * @param context
     * @param event   ガチャログ
     * @param num     単発・複数
     * @return
     */
    public HashMap<String, String> getGachaPull(Context context, String event, int num) {
        // The event argument is sent under "bid", not under an event key. "count" is added only
        // when num is positive, so num 0 sends no count.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("bid", event);
        if (num > 0) {
            map.put("count", "" + num);
        }
        return map;
    }


    /**
     * S祭結果リクエスト
     *
     * @param context
     * @param num     単発・複数
     * @return
     */
    public HashMap<String, String> getGachaTotalPull(Context context, int num) {
        // Same as getGachaPull without any event ID. A non-positive num leaves "count" out.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        if (num > 0) {
            map.put("count", "" + num);
        }
        return map;
    }


    /**
     * ログ収集
     *
     * @param context
     * @param status  ERROR:CODE ERROR=ERROR_CODE, LV=戻りコード
     * @return
     */
    public HashMap<String, String> setLog(Context context, String status) {
        // The status string goes under the key "error", whatever kind of status it carries.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("error", status);
        return map;
    }

    /**
     * DeviceID問い合わせ
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getDeviceId(Context context) {
        // Returns nothing but the identity field. It can be used to see which of "dvid" or
        // "device_enc" the other builders would send.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        return map;
    }


    /**
     * サムネイル削除
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getThumbDelete(Context context, String filename) {
        // The query part is cut off before sending, so "a.jpg?v=2" becomes "a.jpg". The test is
        // indexOf > 0, so a name that starts with "?" is sent unchanged, and a null or empty name
        // is stored as given.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        String filter = filename;
        if (!TextUtils.isEmpty(filter) && filter.indexOf("?") > 0) {
            filter = filter.substring(0, filter.indexOf("?"));
        }

        map.put("filename", filter);
        return map;

    }

    /**
     * MMS用ファイルアップロード
     *
     * @return
     */
    public HashMap<String, byte[]> getMMSImage(String file_path) {
        // Reads the whole file into memory as one byte array. Unlike the other builders the map
        // holds byte[] values, under the single key "mms", and no device identity is attached.
        byte[] image_tmp = UFile.readFile(new File(file_path));

        HashMap<String, byte[]> map = new HashMap<String, byte[]>();
        map.put("mms", image_tmp);
        return map;
    }

    /**
     * レビュー
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getReviewReg(Context context, boolean isCheck) {
        // "check"="Y" is added only when isCheck is true. Otherwise the key is absent rather than
        // "N", unlike the Y/N flags in the book requests.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        if (isCheck) {
            map.put("check", "Y");
        }
        return map;
    }


    /**
     * SNSイベント情報判断登録
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getSnsEventReg(Context context, String eventTag, boolean isCheck) {
        // The event tag is always sent under "tag". "check" follows the same
        // present-only-when-true rule as getReviewReg.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }

        map.put("tag", eventTag);

        if (isCheck) {
            map.put("check", "Y");
        }
        return map;
    }

    /**
     * 物語登録
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getVoiceReg(Context context, String bid, String sid) {
        // Sends the book ID and sid as given, after the identity step.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }

        map.put("bid", bid);
        map.put("sid", sid);

        return map;
    }

    /**
     * CS
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getCs(Context context, String type, String bookname, String name, String phone, String mail, String text) {
        // All contact fields are passed through unchecked. "model" is built from Build.MODEL, an
        // underscore and the Android release string, read from the device at call time.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("type", type);
        map.put("bookname", bookname);
        map.put("name", name);
        map.put("phone", phone);
        map.put("email", mail);
        map.put("txt", text);
        map.put("model", Build.MODEL + "_" + Build.VERSION.RELEASE);
        return map;
    }

    /**
     * 物語ETC登録
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getVoiceEtcReg(Context context, String bid, String type, String veid) {
        // bid, type and veid are sent unchanged after the identity step.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }

        map.put("bid", bid);
        map.put("type", type);
        map.put("veid", veid);

        return map;
    }


    /**
     * WEB用レビュー登録
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getReviewRegister(Context context, String bid, String review) {
        // The review text is sent as given under "review" together with the book ID.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }

        map.put("bid", bid);
        map.put("review", review);

        return map;
    }

    /**
     * WEB用レビュー取得
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getReviewList(Context context, String bid, int page, int count) {
        // "page" is always sent, but "count" only when positive, so a count of 0 leaves the page
        // size to the server.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if (TextUtils.isEmpty(epd)) {
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }

        map.put("bid", bid);
        if (count > 0) {
            map.put("count", "" + count);
        }
        map.put("page", "" + page);

        return map;
    }

    /**
     * 広告動画用ポイント
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getRegAdVideo(Context context, String point_type, int point){
        // The reward amount int is sent as a decimal string, e.g. 10 becomes "reward_amount"="10".
        // point_type is passed through under "reward_type".
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if(TextUtils.isEmpty(epd)){
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
        map.put("device_enc", epd);
        }
        map.put("reward_type", point_type);
        map.put("reward_amount", "" + point);
        return map;
    }

    /**
     * 広告SMS用ポイント
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getRegAdNative(Context context, String headline, String callToAction, String onPoint){
        // The native ad's headline and call-to-action text and the onPoint value are sent as given
        // under the "ad_" keys.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if(TextUtils.isEmpty(epd)){
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
        map.put("device_enc", epd);
        }
        map.put("ad_headline", headline);
        map.put("ad_calltoaction", callToAction);
        map.put("ad_on", onPoint);
        return map;
    }

    /**
     * ビューア戦面用ポイント
     *
     * @param context
     * @return
     */
    public HashMap<String, String> getRegAdViewerFull(Context context, boolean leftapp){
        // leftapp becomes "Y" or "N" under "is_leftapp", so the field is always present.
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if(TextUtils.isEmpty(epd)){
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
        map.put("device_enc", epd);
        }
        map.put("is_leftapp", leftapp ? "Y" : "N");
        return map;
    }

    /**
     * Passes an empty send_type. The full method still writes "log_type", so this overload sends
     * the key with an empty value, not without it.
     */
    public HashMap<String, String> getPushLog(Context context, String push_type, String push_index){
        return getPushLog(context, push_type, push_index, "");
    }

    /**
     * The push type is sent as "type" and send_type as "log_type". All three values are stored
     * without an empty check.
     */
    public HashMap<String, String> getPushLog(Context context, String push_type, String push_index, String send_type){
        HashMap<String, String> map = new HashMap<String, String>();
        String epd = getEncryptDeviceID(context);
        if(TextUtils.isEmpty(epd)){
            map.put("dvid", UUtil.getDevicesUUID(context));
        } else {
            map.put("device_enc", epd);
        }
        map.put("type", push_type);
        map.put("push_index", push_index);
        map.put("log_type", send_type);
        return map;
    }
}
