/*
 * Drives the app's title and home screen. It first reconciles the stored device id, then either
 * goes through isCheckPremissions and reg_Premissions or calls Premissions_Completed directly,
 * which sends a version request whose success chains the init request. Every HttpMultiTask reply
 * comes back to onHttpResult, which branches on the task code, fills the static UDefine and
 * UAdDefine fields (balances, zones, genres, links, ad settings) and redraws views from them. A
 * self-rescheduling 100 ms DelayTask tick paces the attention animations; isPause stops it and
 * onResume restarts it. Dialog buttons reach onClick(UDialog, int), which reads nDialogType, set
 * whenever a dialog is built, to pick the action.
 */
package com.brivirio.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.brivirio.data.GenreData;
import com.brivirio.data.LinkData;
import com.brivirio.data.NoticeData;
import com.brivirio.data.ZoneData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.MyApplication;
import com.brivirio.secretlove.R;
import com.brivirio.util.CustomBitmapPool;
import com.brivirio.util.UAdDefine;
import com.brivirio.util.UDefine;
import com.brivirio.util.UGoogleAnalytics;
import com.brivirio.util.Util;
import com.brivirio.util.db.DatabaseManager;
import com.brivirio.view.StrokeTextView;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jijon.task.DelayTask;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UFile;
import com.jijon.util.UJson;
import com.jijon.util.UPreferences;
import com.jijon.util.UTimer;
import com.jijon.util.UUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for view clicks, dialog buttons, delay timers, animations and HTTP
 * results. Each callback below therefore has to tell its sources apart by view id, dialog type,
 * delay type, animation instance or task code.
 */
public class LogoActivity extends GoogleAnalyticsActivity implements View.OnClickListener, UDialog.UDialogClickListener, DelayTask.OnDelayTaskListener, Animation.AnimationListener, HttpMultiTask.OnHttpTaskResultListener {

    /**
     * These codes are written into nDialogType by showUDialog or setInitDialog, and
     * onClick(UDialog, int) switches on the last one written. The meaning of a button press
     * therefore always follows the most recently built dialog.
     */
    private final int DIALOG_TIMEOUT = 1;//제한시간이 지났습니다. 다시 실행해 주십시요.
    private final int DIALOG_DATA_ERROR = 2;//데이터 로드에 실패 하였습니다. 다시 실행해 주십시요.
    private final int DIALOG_DISCONNECT = 3;//네트워크에 접속할수 없습니다.
    private final int DIALOG_INIT_DIALOG = 4;//초기화 다이얼로그.
    private final int DIALOG_CHOICE_UPGRADE = 5;//업그레이드 선택
    private final int DIALOG_UPGRADE = 6;//업그레이드
    private final int DIALOG_CHOICE = 7;//사진 변경 선택
    private final int DIALOG_PHOTO = 8;//사진 확인
    private final int DIALOG_SHORTAGE = 9;//부족
    private final int DIALOG_LEAVE = 10;//탈퇴
    private final int DIALOG_SERVER_CHECK = 11;//서버 체크
    private final int DIALOG_AD_VIDEO = 12;//동영상광고
    private Animation ani_show, ani_hide;
    private RelativeLayout lay_menu, lay_free;
    /**
     * Five quick-link slots. Index i in lay_link, iv_link and iv_type names the same slot and the
     * same position in mLinkList.
     */
    private RelativeLayout lay_link[] = new RelativeLayout[5];
    private ImageView iv_tuto, iv_history, iv_best, iv_chal, iv_touchme, iv_menu_bg;
    private ImageView iv_link[] = new ImageView[5];
    private ImageView iv_type[] = new ImageView[5];
    private ImageView iv_gacha, iv_attend, iv_smslist, iv_blind, iv_ad;
    /**
     * Twelve genre slots, looked up by the names lay_icon_N and iv_icon_N. initGenre treats slots
     * 0 to 5 and 6 to 11 as two halves.
     */
    private ImageView iv_icon[] = new ImageView[12];
    private RelativeLayout lay_icon[] = new RelativeLayout[12];
    private LinearLayout lay_genre_bg;
    private Animation ani_alpha_show, ani_alpha_hide, ani_alpha_blind_show, ani_alpha_blind_hide;
    private Animation ani_icon, ani_free, ani_title_show, ani_genre;
    /**
     * nLinkCnt counts every tick of the 100 ms loop and paces both the link pulses and the push
     * re-registration check. nAIdx is the icon chosen for the random bounce, and nAnyCnt counts
     * its replays. nErrorCount counts rewarded-ad load failures, and reloading stops at 5.
     */
    private int nLinkCnt, nErrorCount, nAnyCnt, nAIdx;
    /**
     * Hold the URL of the last HTTP reply and its body text. Dismissing an error or leave dialog
     * sends both in the error log; DIALOG_LEAVE first overwrites them with its own title and text.
     */
    private String strErrorURL, strErrorJson;
    private UDialog mUDialog;
    private Toast mToast = null;
    /**
     * isNotice limits showNotice to one pass per activity. isVersionSend is true from
     * Premissions_Completed until the init reply is fully handled, which stops onResume from
     * sending a second init. isZoneGenreSend and isGenreListSend keep at most one zone request of
     * each kind in flight.
     */
    private boolean isNotice, isVersionSend, isZoneGenreSend, isGenreListSend;
    /**
     * Zone code picked by a zone tab, or taken from the first genre of a parsed genre list.
     * setZoneDisplay(true) copies it into UDefine.ZONE_CODE and the preferences.
     */
    private String strEmptyZone;
    private RelativeLayout lay_logo, lay_genre, lay_zone;
    private ImageView iv_bg, iv_thumbnail;
    private DatabaseManager mDatabaseManager;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Time in ms of the last successful push-token send. It stays 0 until one succeeds, so the
     * daily re-registration check in the tick loop passes on its first run.
     */
    private long gcmDate;
    private Handler handler = new Handler();
    /**
     * Can contain null entries for links that failed to parse; these are kept so later entries
     * still line up with their slot positions.
     */
    private List<LinkData> mLinkList = new ArrayList<LinkData>();
    private List<NoticeData> mNoticeList;
    /**
     * Server name of the profile image, empty when the user has none. It is the argument of the
     * delete request and picks the photo dialog's button label. strLeaveDate fills the leave
     * dialog text.
     */
    private String strThumbnail, strLeaveDate;
    private TextView tv_coin, tv_lips;
    private TextView tv_coin2, tv_lips2;
    private TextView tv_nickname, tv_attend_notice;
    private int nNewGachaDate;
    private UTimer mUTimer;
    private boolean isAgreement;
    private String strPopupLink;
    /**
     * Phase counter of the tick loop, cycling through 1 to 20. At value 3 the free button pulses,
     * and at 20 a random genre icon bounces.
     */
    private int nDelayCnt;
    /**
     * True during the 2000 ms after a first back press; a second press within that window closes
     * the activity.
     */
    private boolean isCancel;
    private boolean isShowSex;
    /**
     * True between onPause and onResume. While it is set, the tick loop does not reschedule itself
     * and the tick animations are skipped.
     */
    private boolean isPause;
    /**
     * Book id from the launching intent's extras. Once the init reply arrives, it is turned into a
     * book link and opened.
     */
    private String strPushBookID;
    /**
     * Set by setAdText once today's watch count reaches the daily limit. Nothing here clears it,
     * and while it is set, ad loads and ended cooldowns leave the ad button disabled.
     */
    private boolean isAdVideoEnd;
    private StrokeTextView tv_ad;
    /**
     * Epoch ms at which the rewarded-ad cooldown ends. It is persisted under pref_ad_video_time so
     * the countdown resumes after a restart.
     */
    private long dStandardTime;
    private int nDialogType;
    private RelativeLayout lay_ad_link;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Crashlytics is tagged with the device UUID under a "love_" prefix. Any failure is
            // logged as an analytics event instead of stopping startup.
            FirebaseCrashlytics.getInstance().setUserId("love_" + UUtil.getDevicesUUID(this));
        } catch (Exception e) {
            UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_ERROR", "에러", "setUserIdentifier");
        }
        // Cached agreement flag from the last init reply. The next init reply overwrites it, and
        // the end of the title animation reads it.
        isAgreement = UPreferences.getBoolean(LogoActivity.this, getString(R.string.pref_agreement), false);
        String strSavedId = UPreferences.getString(LogoActivity.this, getString(R.string.pref_device_id));
        String strDeviceId = UUtil.getDevicesUUID(LogoActivity.this);
        // On the first run the current UUID is stored and read back, so the comparison below finds
        // the two equal and wipes nothing.
        if (TextUtils.isEmpty(strSavedId)) {
            UPreferences.setString(LogoActivity.this, getString(R.string.pref_device_id), strDeviceId);
            strSavedId = UPreferences.getString(LogoActivity.this, getString(R.string.pref_device_id));
        }
        // A stored id that differs from the current UUID wipes the local database and every
        // preference, then stores the new id. The clear must come before the set, or the new id
        // would be erased with everything else.
        if (!strDeviceId.equals(strSavedId)) {
            mDatabaseManager = new DatabaseManager(LogoActivity.this);
            mDatabaseManager.allDelete();
            mDatabaseManager.destroy();
            UPreferences.clear(LogoActivity.this);
            UPreferences.setString(LogoActivity.this, getString(R.string.pref_device_id), strDeviceId);
        }
        // Dismisses the two app notifications whenever the home screen is created.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(UDefine.NOTI_ALARM);
            mNotificationManager.cancel(UDefine.NOTI_OVERLAP);
        }
        if (getExternalCacheDir() != null) {
            UFile.cacheFileCheck(getExternalCacheDir().toString(), 7);
        }
        // A launch from a push can carry a book id. It is only opened after the init reply has
        // been handled in onHttpResult.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            strPushBookID = bundle.getString(getString(R.string.extra_bookid));
        }
        // The zone defaults to "GENERAL" when none is saved. setZoneDisplay selects the best tab
        // only for that value and the challenge tab for any other.
        UDefine.ZONE_CODE = UPreferences.getString(LogoActivity.this, getString(R.string.pref_zone_code));
        if (TextUtils.isEmpty(UDefine.ZONE_CODE)) {
            UDefine.ZONE_CODE = "GENERAL";
        }
        MyApplication.getInstance().isCheatMode = UPreferences.getBoolean(LogoActivity.this, getString(R.string.pref_cheat_mode));
        // Built before the layout so the earliest callbacks can already show a dialog. It reports
        // button presses to onClick(UDialog, int).
        mUDialog = new UDialog(LogoActivity.this, true);
        mUDialog.setUDialogClickListener(this);
        setContentView(R.layout.activity_logo);
        // Views and animations must exist before the permission step, because
        // Premissions_Completed starts the tick loop and the logo animation, and both use them.
        initDisplay();
        if (isCheckPremissions()) {
            reg_Premissions();
        } else {
            Premissions_Completed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(this);
        }
        // Stops the 100 ms tick loop at its next run, because onDelayComplte reschedules only
        // while this flag is false.
        isPause = true;
        // The blind fades in over the screen while paused, and onResume fades it out again.
        if (iv_blind != null) {
            iv_blind.setVisibility(View.VISIBLE);
            iv_blind.startAnimation(ani_alpha_blind_show);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(this);
        }
        // startRewardVideo builds the ad instance at most once, and only when the ad settings
        // allow it, so calling it on every resume costs little. setAdText refreshes the button
        // label and visibility.
        startRewardVideo();
        setAdText();
        // Balances are shown as paid plus free amounts; for example, 30 coins plus 5 free coins
        // display as 35.
        if (tv_coin != null) {
            tv_coin.setText(UDefine.USER_COIN + UDefine.USER_FREE_COIN + "");
            tv_coin2.setText(UDefine.USER_COIN + UDefine.USER_FREE_COIN + "");
            tv_lips.setText(UDefine.USER_LIPS + UDefine.USER_FREE_LIPS + "");
            tv_lips2.setText(UDefine.USER_LIPS + UDefine.USER_FREE_LIPS + "");
            String strUid = UPreferences.getString(LogoActivity.this, UUtil.getString(LogoActivity.this, R.string.pref_user_nickname));
            tv_nickname.setText(strUid);
        }
        // Redraws the SMS icon, which shows the new badge if any cached message is flagged new.
        setSMS();
        // The pause state is captured before it is cleared, because a pause stopped the tick loop
        // and a new loop is started only in that case. Starting one without a pause would run two
        // loops side by side and double every animation rate.
        boolean isTickStopped = isPause;
        isPause = false;
        if (iv_blind != null && iv_blind.getVisibility() == View.VISIBLE) {
            iv_blind.setVisibility(View.INVISIBLE);
            iv_blind.startAnimation(ani_alpha_blind_hide);
        }
        if (isTickStopped) {
            new DelayTask(LogoActivity.this).execute(new Integer[]{1, 100});
        }
        // Attendance status is fetched on every resume as task 44. Its reply shows or hides the
        // attendance icon and the jackpot line.
        HttpMultiTask mHttpMultiTask = new HttpMultiTask(LogoActivity.this, 44);
        mHttpMultiTask.setOnHttpTaskResultListener(LogoActivity.this);
        mHttpMultiTask.execute(getString(R.string.url_attend_check), new HttpProtocol().getDeviceId(LogoActivity.this));
        // The init request is repeated only when no version/init chain is pending and the genre
        // list is still null. While isVersionSend is set, the chain started in
        // Premissions_Completed sends init itself.
        if (!isVersionSend && UDefine.GENRE_LIST_DATA == null) {
            mHttpMultiTask = new HttpMultiTask(LogoActivity.this, 21);
            mHttpMultiTask.setOnHttpTaskResultListener(LogoActivity.this);
            mHttpMultiTask.execute(getString(R.string.url_init_app), new HttpProtocol().getInitData(LogoActivity.this, UDefine.ZONE_CODE));
        }
    }

    /**
     * A back press first closes an open menu. Otherwise leaving takes two presses within 2000 ms:
     * the first shows a toast and starts a delay of type 0 that clears isCancel again.
     */
    public void onBackPressed() {
        if (lay_menu.getVisibility() == View.VISIBLE) {
            // The menu is kept VISIBLE so the slide-out is drawn; onAnimationEnd hides it when
            // ani_hide ends.
            lay_menu.setVisibility(View.VISIBLE);
            lay_menu.startAnimation(ani_hide);
            iv_menu_bg.startAnimation(ani_alpha_hide);
            if (mToast != null) {
                mToast.cancel();
            }
        } else {
            if (isCancel) {
                if (mToast != null) {
                    mToast.cancel();
                }
                // The cached SMS list is dropped before the activity finishes.
                UDefine.SMS_LIST_DATA = null;
                finish();
            } else {
                showToast(getString(R.string.toast_back));
                new DelayTask(LogoActivity.this).execute(new Integer[]{0, 2000});
                isCancel = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the cooldown countdown so its callback stops touching the views, then releases
        // the ad instance.
        if (mUTimer != null) {
            mUTimer.cancel();
            mUTimer = null;
        }
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(this);
        }
        // Clears the two static screen flags, which are set in Premissions_Completed and
        // goAgreement.
        UDefine.LOGO_ACTIVITY = false;
        UDefine.AGREEMENT_ACTIVITY = false;
        super.onDestroy();
        // The process is killed after the framework teardown, which discards every static UDefine
        // and UAdDefine value along with it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Runs once the permission step is done. isVersionSend is set before the version request (task
     * 6) goes out, because that request's success handler sends the init request and onResume must
     * not send another in the meantime.
     */
    protected void Premissions_Completed() {
        initGCM();
        isVersionSend = true;
        HttpMultiTask mHttpMultiTask = new HttpMultiTask(LogoActivity.this, 6);
        mHttpMultiTask.setOnHttpTaskResultListener(this);
        mHttpMultiTask.execute(getString(R.string.url_version), new HttpProtocol().getVersion());
        // The logo fades in 500 ms later. When that animation ends, onAnimationEnd reveals the
        // touch hints and may show notices.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);
                iv_logo.startAnimation(ani_title_show);
                iv_logo.setVisibility(View.VISIBLE);
            }
        }, 500);
        // A saved payment code or a saved transaction id, either one alone, reopens
        // PaymentActivity with the start-app flag set to true.
        String strPaymentCode = UPreferences.getString(LogoActivity.this, getString(R.string.pref_charge_payment_code));
        String strPaymentTXID = UPreferences.getString(LogoActivity.this, getString(R.string.pref_charge_payment_txid));
        boolean isPaymentSend = false;
        if (!TextUtils.isEmpty(strPaymentCode)) {
            isPaymentSend = true;
        }
        if (!TextUtils.isEmpty(strPaymentTXID)) {
            isPaymentSend = true;
        }
        if (isPaymentSend) {
            Intent i_payment = new Intent(LogoActivity.this, PaymentActivity.class);
            i_payment.putExtra(getString(R.string.extra_payment_startapp), true);
            startActivity(i_payment);
        }
        // Starts the tick loop unless the screen was paused first; in that case onResume starts it
        // instead.
        if (!isPause) {
            new DelayTask(LogoActivity.this).execute(new Integer[]{1, 100});
        }
        UDefine.LOGO_ACTIVITY = true;
    }

    private void initDisplay() {
        //배경
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        // Deferred with post so the background image is loaded after the view is attached.
        iv_bg.post(new Runnable() {
            public void run() {
                Util.setDefaultImage(LogoActivity.this, Glide.with(LogoActivity.this), iv_bg, "file:///android_asset/bg_title.jpg");
            }
        });
        // Slots are found by name, from lay_icon_0 to lay_icon_11. All start GONE until initGenre
        // fills them from the genre list.
        for (int i = 0; i < iv_icon.length; i++) {
            lay_icon[i] = (RelativeLayout) findViewById(UUtil.getResId("lay_icon_" + i, R.id.class));
            iv_icon[i] = (ImageView) findViewById(UUtil.getResId("iv_icon_" + i, R.id.class));
            lay_icon[i].setVisibility(View.GONE);
            lay_icon[i].setOnClickListener(this);
        }
        // Link slots start GONE, and initLink shows one slot per loaded link.
        for (int i = 0; i < lay_link.length; i++) {
            lay_link[i] = (RelativeLayout) findViewById(UUtil.getResId("lay_link_" + i, R.id.class));
            iv_link[i] = (ImageView) findViewById(UUtil.getResId("iv_link_" + i, R.id.class));
            iv_type[i] = (ImageView) findViewById(UUtil.getResId("iv_type_" + i, R.id.class));
            lay_link[i].setOnClickListener(this);
            lay_link[i].setVisibility(View.GONE);
        }
        iv_thumbnail = (ImageView) findViewById(R.id.iv_thumbnail);
        lay_free = (RelativeLayout) findViewById(R.id.lay_icon_free);
        lay_free.setOnClickListener(this);

        iv_gacha = (ImageView) findViewById(R.id.iv_icon_gacha);
        iv_gacha.setVisibility(View.GONE);
        iv_gacha.setOnClickListener(this);

        iv_smslist = (ImageView) findViewById(R.id.iv_icon_sms);
        iv_smslist.setOnClickListener(this);

        iv_attend = (ImageView) findViewById(R.id.iv_icon_attend);
        iv_attend.setOnClickListener(this);
        iv_attend.setVisibility(View.GONE);

        iv_history = (ImageView) findViewById(R.id.iv_icon_history);
        iv_history.setOnClickListener(this);

        ImageView iv_search = (ImageView) findViewById(R.id.iv_icon_search);
        ImageView iv_official = (ImageView) findViewById(R.id.iv_icon_official);
        iv_search.setOnClickListener(this);
        iv_official.setOnClickListener(this);

        lay_logo = (RelativeLayout) findViewById(R.id.lay_logo);
        lay_logo.setOnClickListener(this);

        lay_genre = (RelativeLayout) findViewById(R.id.lay_genre);
        lay_genre.setVisibility(View.GONE);
        lay_genre_bg = (LinearLayout) findViewById(R.id.lay_genre_bg);

        lay_zone = (RelativeLayout) findViewById(R.id.lay_zone);
        lay_zone.setVisibility(View.GONE);
        iv_best = (ImageView) findViewById(R.id.iv_zone_best);
        iv_chal = (ImageView) findViewById(R.id.iv_zone_chal);
        iv_best.setOnClickListener(this);
        iv_chal.setOnClickListener(this);

        lay_menu = (RelativeLayout) findViewById(R.id.lay_menu);
        iv_menu_bg = (ImageView) findViewById(R.id.iv_menu_bg);
        iv_menu_bg.setOnClickListener(this);

        iv_blind = (ImageView) findViewById(R.id.iv_blind);

        // Menu slide animations, both decelerating. Their ends are handled in onAnimationEnd.
        ani_show = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_right_in);
        ani_hide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_left_out);
        ani_show.setInterpolator(AnimationUtils.loadInterpolator(LogoActivity.this, android.R.anim.decelerate_interpolator));
        ani_hide.setInterpolator(AnimationUtils.loadInterpolator(LogoActivity.this, android.R.anim.decelerate_interpolator));
        ani_alpha_show = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_alpha_show);
        ani_alpha_hide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_alpha_hide);
        ani_genre = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_show);
        // The blind uses its own instances of the fade animations and gets no listener. Its fades
        // therefore never reach onAnimationEnd and cannot hide the menu backdrop.
        ani_alpha_blind_show = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_alpha_show);
        ani_alpha_blind_hide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_alpha_hide);

        ani_genre.setAnimationListener(this);
        ani_alpha_show.setAnimationListener(this);
        ani_alpha_hide.setAnimationListener(this);
        ani_show.setAnimationListener(this);
        ani_hide.setAnimationListener(this);

        iv_touchme = (ImageView) findViewById(R.id.iv_touchme);
        iv_tuto = (ImageView) findViewById(R.id.iv_tuto);

        iv_touchme.setVisibility(View.GONE);
        iv_tuto.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.tv_ver)).setText(UUtil.getString(LogoActivity.this, R.string.version, UUtil.getVersionName(LogoActivity.this) + " "));

        ani_icon = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_zoom_repeat);
        // ani_free is a separate instance with no listener, so its pulses do not trigger the icon
        // replay that the end of ani_icon does.
        ani_free = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_zoom_repeat);
        ani_title_show = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_title);

        ani_icon.setAnimationListener(this);
        ani_title_show.setAnimationListener(this);

        tv_coin = (TextView) findViewById(R.id.tv_coin);
        tv_coin2 = (TextView) findViewById(R.id.tv_coin2);
        tv_lips = (TextView) findViewById(R.id.tv_sms);
        tv_lips2 = (TextView) findViewById(R.id.tv_sms2);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);

        tv_attend_notice = (TextView) findViewById(R.id.tv_attend_notice);
        tv_attend_notice.setSelected(true);

        lay_ad_link = (RelativeLayout) findViewById(R.id.lay_ad_link);
        lay_ad_link.setOnClickListener(this);
        iv_ad = (ImageView) findViewById(R.id.iv_icon_ad);
        tv_ad = (StrokeTextView) findViewById(R.id.tv_ad);
        // The ad button starts disabled until an ad has loaded. If a cooldown end saved in the
        // preferences still lies ahead, the countdown restarts; for example, an end 90,000 ms away
        // shows 01:30.
        setEnable(false);
        dStandardTime = UPreferences.getLong(this, getString(R.string.pref_ad_video_time));
        long dNowTime = dStandardTime - System.currentTimeMillis();
        if (dNowTime > 0) {
            setTimer();
        }
    }

    /**
     * Sends the reward amount and type as task 67. Its reply updates the watch count and either
     * adds granted free balances or starts the cooldown.
     */
    private void sendAd(int nRewardCount, String strRewardType) {
        //동영상 광고 보상 로그
        HttpMultiTask mHttpMultiTask = new HttpMultiTask(LogoActivity.this, 67);
        mHttpMultiTask.setOnHttpTaskResultListener(LogoActivity.this);
        mHttpMultiTask.execute(getString(R.string.url_reg_ad_video), new HttpProtocol().getRegAdVideo(this, strRewardType, nRewardCount));
    }

    /**
     * Asks the server to delete the current profile image, named by strThumbnail, as task 48.
     */
    private void sendDelImg() {
        HttpMultiTask mHttpMultiTask = new HttpMultiTask(LogoActivity.this, 48);
        mHttpMultiTask.setOnHttpTaskResultListener(LogoActivity.this);
        mHttpMultiTask.execute(getString(R.string.url_thumbnail_delete), new HttpProtocol().getThumbDelete(LogoActivity.this, strThumbnail));
    }

    /**
     * Defers the ad load by 300 ms through delay type 3. onDelayComplte performs the load only
     * while fewer than 5 loads have failed and the activity is not finishing.
     */
    private void loadRewardedVideoAd() {
        new DelayTask(LogoActivity.this).execute(new Integer[]{3, 300});
    }

    /**
     * Formats milliseconds as mm:ss using integer division: 75,000 ms is 75 s, giving 01:15.
     * Minutes are not capped at 59, so 3,725,000 ms gives 62:05.
     */
    public String getDurationDate(int millis) {
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;

        return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    private void setTimer() {
        if (mUTimer == null) {
            // The timer callback runs every 1000 ms. Once the remaining time drops below 1, it
            // re-enables the ad button unless today's limit is reached, and clears mUTimer so
            // setTimer can create a new one.
            mUTimer = new UTimer(dStandardTime, dStandardTime - System.currentTimeMillis(), 1000, new UTimer.FreeTimerListener() {
                @Override
                public void getTime(long timerRemain, long timerNow) {
                    // The int cast keeps the value exact for any remaining time up to
                    // Integer.MAX_VALUE ms, about 24.8 days.
                    tv_ad.setText(getDurationDate((int) timerNow));
                    if (timerNow < 1) {
                        setAdText();
                        setEnable(!isAdVideoEnd);
                        mUTimer = null;
                    }
                }
            });
            mUTimer.start();
        }
    }

    /**
     * Enables or disables the ad icon and its label together. The label is white on a brown stroke
     * when enabled and dark grey on a darker stroke when disabled.
     */
    private void setEnable(boolean isEn) {
        iv_ad.setEnabled(isEn);
        tv_ad.setEnabled(isEn);
        tv_ad.setTextColor(Color.parseColor(isEn?"#FFFFFF":"#444444"));
        tv_ad.setStrokeColor(Color.parseColor(isEn?"#792F14":"#341802"));
    }

    private void initLink() {
        for (int i = 0; i < lay_link.length; i++) {
            lay_link[i].setVisibility(View.GONE);
        }
        // There are only five link slots, so entries past lay_link.length are not shown. Slots
        // are hidden first so that a shorter list leaves no stale links.
        for (int i = 0; i < mLinkList.size() && i < lay_link.length; i++) {
            LinkData mLinkData = mLinkList.get(i);
            // A null entry leaves its slot hidden, and later entries keep their own index, so slot
            // i always shows list position i.
            if (mLinkData == null) {
                continue;
            }
            // APP links get the free, half or recommend badge according to their event type; any
            // other link type gets the web badge.
            if (mLinkData.strType.equals("APP")) {
                if (mLinkData.strEventType.equals("EP_FREE")) {
                    iv_type[i].setImageResource(R.drawable.free);
                } else if (mLinkData.strEventType.equals("EP_HALF")) {
                    iv_type[i].setImageResource(R.drawable.half);
                } else {
                    iv_type[i].setImageResource(R.drawable.recommend);
                }
            } else {
                iv_type[i].setImageResource(R.drawable.web);
            }
            lay_link[i].setVisibility(View.VISIBLE);
            // Thumbnails are cropped to a circle. An empty thumbnail URL and a load error both
            // show the noimage drawable.
            Glide.with(LogoActivity.this)
                    .load(TextUtils.isEmpty(mLinkData.strThumb) ? R.drawable.noimage : mLinkData.strThumb)
                    .dontAnimate()
                    .bitmapTransform(new CropCircleTransformation(new CustomBitmapPool()))
                    .error(R.drawable.noimage)
                    .into(iv_link[i]);
        }
    }

    /**
     * While the genre list is null, nothing happens and the slots keep their current state.
     */
    private void initGenre() {
        if (UDefine.GENRE_LIST_DATA != null) {
            for (int i = 0; i < iv_icon.length; i++) {
                lay_icon[i].setVisibility(View.GONE);
            }
            //앞쪽 6칸에 절반(홀수면 하나 더), 뒤쪽 6칸에 나머지를 채운다.
            int nLGenrList = UDefine.GENRE_LIST_DATA.size() / 2;
            int nRGenrList = UDefine.GENRE_LIST_DATA.size() % 2;
            int Rgap = iv_icon.length / 2;
            for (int i = 0, b = 0; i < iv_icon.length; i++) {
                boolean isEnter = false;
                if (i < 6) {
                    if (i < nLGenrList + nRGenrList) {
                        isEnter = true;
                    }
                } else {
                    if (i < nLGenrList + Rgap) {
                        isEnter = true;
                    }
                }
                if (isEnter) {
                    final ImageView iv = iv_icon[i];
                    // The tag holds the genre code that onClick reads to open the genre. b
                    // advances only on filled slots, so genres stay in list order across the gap
                    // between halves.
                    lay_icon[i].setTag(UDefine.GENRE_LIST_DATA.get(b).strCode);
                    lay_icon[i].setVisibility(View.VISIBLE);
                    // Loaded as a bitmap into a SimpleTarget that sets it on the ImageView
                    // captured for this slot.
                    Glide.with(LogoActivity.this)
                            .load(UDefine.GENRE_LIST_DATA.get(b).strThumb)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    iv.setImageBitmap(resource);
                                }
                            });
                    b += 1;
                }
            }
        }
    }

    /**
     * With isCange true, adopts strEmptyZone as the current zone, saves it, and switches from the
     * logo panel to the genre panel with its entrance animation. In every case it then selects the
     * best tab for "GENERAL" and the challenge tab for any other zone code.
     */
    private void setZoneDisplay(boolean isCange) {
        if (isCange) {
            UDefine.ZONE_CODE = strEmptyZone;
            lay_genre.setVisibility(View.VISIBLE);
            lay_logo.setVisibility(View.GONE);
            lay_genre_bg.startAnimation(ani_genre);
            UPreferences.setString(LogoActivity.this, getString(R.string.pref_zone_code), UDefine.ZONE_CODE);
        }
        iv_best.setSelected(false);
        iv_chal.setSelected(false);
        if (UDefine.ZONE_CODE.equals("GENERAL")) {
            iv_best.setSelected(true);
        } else {
            iv_chal.setSelected(true);
        }
    }

    /**
     * Picks the SMS icon: the new variant when at least one cached message is new, and the plain
     * one when none is or the list is null.
     */
    private void setSMS() {
        boolean isNew = false;
        if (UDefine.SMS_LIST_DATA != null) {
            for (int i = 0; i < UDefine.SMS_LIST_DATA.size(); i++) {
                if (UDefine.SMS_LIST_DATA.get(i).isNew) {
                    isNew = true;
                    break;
                }
            }
        }
        if (iv_smslist != null) {
            if (isNew) {
                iv_smslist.setImageResource(R.drawable.icon_sms_new);
            } else {
                iv_smslist.setImageResource(R.drawable.icon_sms);
            }
        }
    }

    /**
     * Cancels the previous toast first so messages replace each other instead of queueing. The new
     * toast is kept so the back-press handling can cancel it.
     */
    private void showToast(String strMessage) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Util.showCustomToast(LogoActivity.this, strMessage, Toast.LENGTH_SHORT, false);
        if (mToast != null) {
            mToast.show();
        }
    }

    /**
     * Single callback for every DelayTask started here, split by the first value passed to
     * execute: 0 ends the back-press window, 1 is the 100 ms tick, 2 opens the nickname editor and
     * 3 loads a rewarded ad.
     */
    public void onDelayComplte(int nDelayType) {
        if (nDelayType == 0) {
            isCancel = false;
            if (mToast != null) {
                mToast.cancel();
            }
        } else if (nDelayType == 1) {

            // Each visible link pulses once per cycle of 4 ticks per link, offset by 4 ticks per
            // slot. With 3 links the cycle is 12 ticks: slot 1 pulses at counts 4 and 16, slot 2
            // at 8 and 20, and slot 0 at 12 and 24.
            nLinkCnt += 1;
            if (mLinkList.size() > 0) {
                int nLinkNum = Math.min(mLinkList.size(), lay_link.length);
                int nMaxLinkNum = nLinkNum * 4;
                for (int i = 0; i < nLinkNum; i++) {
                    if (nLinkCnt % nMaxLinkNum == i * 4) {
                        if (lay_link[i].getVisibility() == View.VISIBLE) {
                            lay_link[i].startAnimation(ani_free);
                        }
                    }
                }
            }
            // nDelayCnt is checked before it is incremented and is reset to 0 at 20, so it cycles
            // through 1 to 20. The free button pulses once per 20 ticks, and a random genre icon
            // bounces once per 20 ticks.
            if (nDelayCnt == 3) {
                if (!isPause) {
                   lay_free.startAnimation(ani_free);
                   if (iv_touchme.getVisibility() == View.VISIBLE) {
                       iv_touchme.startAnimation(ani_icon);
                       iv_tuto.startAnimation(ani_icon);
                   }
                }
            } else if (nDelayCnt == 20) {
                // nAnyCnt restarts at 0, so onAnimationEnd replays ani_icon on the chosen icon
                // twice more, three plays in all.
                nAnyCnt = 0;
                if (lay_icon[0].getVisibility() == View.VISIBLE) {
                    // This loop keeps drawing until it lands on an icon slot that is not GONE. It
                    // has no other exit, so at least one such icon must exist whenever it runs;
                    // the check on icon 0 gates entry.
                    while (true) {
                        nAIdx = UUtil.getRand(iv_icon.length);
                        if (lay_icon[nAIdx].getVisibility() != View.GONE) {
                            break;
                        }
                    }
                    if (!isPause) {
                        iv_icon[nAIdx].startAnimation(ani_icon);
                    }
                }
                nDelayCnt = 0;
            }
            nDelayCnt++;
            // Rescheduling stops while paused, which ends this loop; onResume starts a new one.
            if (!isPause) {
                new DelayTask(LogoActivity.this).execute(new Integer[]{1, 100});
            }
            // Every 100,000 ticks, roughly 2.8 hours at 100 ms each, the push token is sent again
            // if the last send is older than 86,400,000 ms, which is one day.
            if (nLinkCnt % 100000 == 0) {
                if (gcmDate + (86400000) < System.currentTimeMillis()) {
                    initGCM();
                }
            }
        } else if (nDelayType == 2) {
            // Type 2 is queued 300 ms after the SMS list is opened while the nickname still has
            // its prefixed form.
            Intent intent = new Intent(LogoActivity.this, NickNameEditActivity.class);
            intent.putExtra(UUtil.getString(LogoActivity.this, R.string.extra_nickname_input_type), NickNameEditActivity.NICKNAME_EDIT);
            startActivity(intent);
            overridePendingTransition(R.anim.ani_popup_in, 0);
        } else if(nDelayType == 3) {
            // Type 3 gives up after 5 failed loads, counted in onRewardedVideoAdFailedToLoad, and
            // skips loading once the activity is finishing.
            if (nErrorCount < 5 && !isFinishing()) {
                mRewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Handles menu items by their String tag; null views and empty tags are ignored. Only CHARGE,
     * OPTION, MYPAGE and HISTORY leave isClick true, which hides the menu and its backdrop at
     * once, without the slide-out.
     */
    public void onClicked(View view) {
        if (isFinishCall) {
            return;
        }
        if (view == null) {
            return;
        }
        String strType = (String) view.getTag();
        if (TextUtils.isEmpty(strType)) {
            return;
        }
        boolean isClick = true;
        if (strType.equals("IMAGE")) {
            UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_PROFILE", "버튼클릭", "메뉴_이미지수정");
            showUDialog(DIALOG_CHOICE);
            isClick = false;
        } else if (strType.equals("NICKNAME")) {
            UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_PROFILE", "버튼클릭", "메뉴_닉네임수정");
            Intent mIntent = new Intent(LogoActivity.this, NickNameEditActivity.class);
            mIntent.putExtra(UUtil.getString(LogoActivity.this, R.string.extra_nickname_input_type), NickNameEditActivity.NICKNAME_EDIT);
            startActivity(mIntent);
            overridePendingTransition(R.anim.ani_popup_in, 0);
            isClick = false;
        } else if (strType.equals("MENU")) {
            // MENU toggles the side menu. Opening sets it VISIBLE first so the slide-in is drawn;
            // closing keeps it VISIBLE until onAnimationEnd hides it.
            if (lay_menu.getVisibility() == View.VISIBLE) {
                lay_menu.setVisibility(View.VISIBLE);
                lay_menu.startAnimation(ani_hide);
                iv_menu_bg.startAnimation(ani_alpha_hide);
            } else {
                lay_menu.setVisibility(View.VISIBLE);
                lay_menu.startAnimation(ani_show);
                iv_menu_bg.startAnimation(ani_alpha_show);
            }
            isClick = false;
        } else if (strType.equals("CHARGE")) {
            UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_LOGO", "버튼클릭", "메뉴_충전소");
            Intent intent = new Intent(LogoActivity.this, PaymentActivity.class);
            intent.putExtra(getString(R.string.extra_payment_startapp), false);
            startActivity(intent);
            overridePendingTransition(R.anim.ani_popup_in, 0);
        } else if (strType.equals("OPTION")) {
            UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_LOGO", "버튼클릭", "메뉴_설정");
            startActivity(new Intent(LogoActivity.this, OptionActivity.class));
            overridePendingTransition(R.anim.ani_popup_in, 0);
        } else if (strType.equals("MYPAGE")) {
            UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_LOGO", "버튼클릭", "메뉴_내정보");
            Intent intent = new Intent(LogoActivity.this, MenuDetailActivity.class);
            intent.putExtra(getString(R.string.extra_menu_type), strType);
            startActivity(intent);
            overridePendingTransition(R.anim.ani_popup_in, 0);
        } else if (strType.equals("HISTORY")) {
            UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_LOGO", "버튼클릭", "메뉴_보관함");
            Intent intent = new Intent(LogoActivity.this, MenuDetailActivity.class);
            intent.putExtra(getString(R.string.extra_menu_type), strType);
            startActivity(intent);
            overridePendingTransition(R.anim.ani_popup_in, 0);
        } else if (strType.equals("TUTO")) {
            UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_LOGO", "버튼클릭", "메뉴_튜토리얼");
            Intent intent = new Intent(LogoActivity.this, BookDetailActivity.class);
            intent.putExtra(getString(R.string.extra_bookid), "432");
            startActivity(intent);
            overridePendingTransition(R.anim.ani_popup_in, 0);
            isClick = false;
        } else if (strType.equals("CS")) {
            UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_LOGO", "버튼클릭", "메뉴_고객문의");
            Intent intent = new Intent(LogoActivity.this, WebFragmentActivity.class);
            intent.putExtra(getString(R.string.extra_start_url), getString(R.string.url_cs));
            startActivity(intent);
            overridePendingTransition(R.anim.ani_popup_in, 0);
            isClick = false;
        } else if (strType.equals("TERMSOFUSE")) {
            UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_LOGO", "버튼클릭", "메뉴_서비스이용약관");
            goWeb(getString(R.string.url_love) + "/privacy/sl_privacy.php");
            isClick = false;
        } else if (strType.equals("POLICY")) {
            UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_LOGO", "버튼클릭", "메뉴_개인정보처리");
            goWeb(getString(R.string.url_love) + "/privacy/personal_policy.php");
            isClick = false;
        } else {
            isClick = false;
        }
        if (isClick) {
            iv_menu_bg.setVisibility(View.GONE);
            lay_menu.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the app name as a query parameter with '?', so the URL passed in must not already
     * carry a query string.
     */
    private void goWeb(String strWeb) {
        goWebView(strWeb + "?appname=" + getString(com.tnkfactory.framework.R.string.app_name));
    }

    private void goWebView(String strWeb) {
        Intent intent = new Intent(LogoActivity.this, WebFragmentActivity.class);
        intent.putExtra(getString(R.string.extra_start_url), strWeb);
        startActivity(intent);
        overridePendingTransition(R.anim.ani_popup_in, 0);
    }

    /**
     * Registers the push token only when a FirebaseApp exists. On success, a non-empty token is
     * sent as task 5 with no result listener and gcmDate is stamped. An empty token or a failed
     * fetch leaves gcmDate unchanged, so the tick loop's daily check keeps retrying.
     */
    private void initGCM() {
        if (!FirebaseApp.getApps(LogoActivity.this).isEmpty()) {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        HttpMultiTask mHttpMultiTask = new HttpMultiTask(LogoActivity.this, 5);
                        mHttpMultiTask.execute(UUtil.getString(LogoActivity.this, R.string.url_push), new HttpProtocol().setPushId(LogoActivity.this, s, ""));
                        gcmDate = System.currentTimeMillis();
                    }
                }
            });
        }
    }

    /**
     * Shows a stored push popup once. Its four saved values are read, then blanked, and the popup
     * flag is cleared so the next start does not repeat it. An image URL replaces the text, and a
     * non-empty link turns the button into a move button whose press runs actionLink through
     * DIALOG_INIT_DIALOG.
     */
    private void setInitDialog() {
        try {
            String strPopupTitle = "", strContent = "", strImage = "";
            if (mUDialog == null) {
                return;
            }
            boolean isPopup = UPreferences.getBoolean(LogoActivity.this, getString(R.string.pref_push_popup));
            if (isPopup) {
                strPopupTitle = UPreferences.getString(LogoActivity.this, getString(R.string.pref_push_popup_title));
                strContent = UPreferences.getString(LogoActivity.this, getString(R.string.pref_push_popup_content));
                strImage = UPreferences.getString(LogoActivity.this, getString(R.string.pref_push_popup_image));
                strPopupLink = UPreferences.getString(LogoActivity.this, getString(R.string.pref_push_popup_link));
                //초기화.
                UPreferences.setString(LogoActivity.this, getString(R.string.pref_push_popup_title), "");
                UPreferences.setString(LogoActivity.this, getString(R.string.pref_push_popup_content), "");
                UPreferences.setString(LogoActivity.this, getString(R.string.pref_push_popup_image), "");
                UPreferences.setString(LogoActivity.this, getString(R.string.pref_push_popup_link), "");
                UPreferences.setBoolean(LogoActivity.this, getString(R.string.pref_push_popup), false);
            }
            nDialogType = DIALOG_INIT_DIALOG;
            String strTitle = getString(R.string.dialog_noti);
            if (strPopupTitle.length() > 0) {
                strTitle = strPopupTitle;
            }
            mUDialog.setTitle(strTitle);
            if (strImage.length() > 0 && UUtil.isUrl(strImage)) {
                mUDialog.setImage(strImage);
            } else {
                if (strContent.length() > 0) {
                    mUDialog.setText(strContent);
                }
            }
            if (strPopupLink.length() > 0) {
                mUDialog.setButton(getString(R.string.dialog_btn_move));
            } else {
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
            }
            mUDialog.setCancel(true);
            mUDialog.showDialog();
        } catch (Exception e) {

        }
    }

    /**
     * Runs 30 ms later and dispatches strPopupLink by its form, checked in this order. A web URL
     * opens the in-app browser, and a store link goes to ACTION_VIEW. A string starting with the
     * link prefix opens DetailTextActivity, and one starting with the booklink prefix opens
     * BookDetailActivity, each with the prefix text removed. Any other form is ignored.
     */
    private void actionLink() {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (strPopupLink.length() > 0) {
                    if (UUtil.isUrl(strPopupLink)) {
                        Intent i = new Intent(LogoActivity.this, WebFragmentActivity.class);
                        i.putExtra(getString(R.string.extra_start_url), strPopupLink);
                        startActivity(i);
                        overridePendingTransition(R.anim.ani_popup_in, 0);
                    } else if (UUtil.isGoogleMarket(strPopupLink)) {
                        Uri uri = Uri.parse(strPopupLink);
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } else if (strPopupLink.indexOf(getString(R.string.link)) == 0) {
                        String strLinkData = strPopupLink.replaceAll(getString(R.string.link), "");
                        Intent i = new Intent(LogoActivity.this, DetailTextActivity.class);
                        i.putExtra(getString(R.string.extra_bookid), strLinkData);
                        startActivity(i);
                        overridePendingTransition(R.anim.ani_popup_in, 0);
                    } else if (strPopupLink.indexOf(getString(R.string.booklink)) == 0) {
                        String strLinkData = strPopupLink.replaceAll(getString(R.string.booklink), "");
                        Intent i = new Intent(LogoActivity.this, BookDetailActivity.class);
                        i.putExtra(getString(R.string.extra_bookid), strLinkData);
                        startActivity(i);
                        overridePendingTransition(R.anim.ani_popup_in, 0);
                    }
                }
            }
        }, 30);
    }

    /**
     * Appends to mLinkList without clearing it, so callers clear the list first. An entry that
     * fails to parse is added as null to keep later entries at their positions.
     */
    private void setLinkData(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                LinkData mData = new LinkData();
                try {
                    mData.setData(jsonArray.getJSONObject(i));
                } catch (JSONException e) {
                    mData = null;
                }
                mLinkList.add(mData);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Entries that fail to parse are skipped, which shifts later positions down. onClick indexes
     * this list by a zone tab's numeric tag.
     */
    private List<ZoneData> setZoneData(JSONArray jsonArray) {
        List<ZoneData> mList = new ArrayList<ZoneData>();
        for (int i = 0; i < jsonArray.length(); i++) {
            ZoneData mData = new ZoneData();
            try {
                mData.setData(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                continue;
            }
            mList.add(mData);
        }
        return mList;
    }

    /**
     * Besides parsing, decides the gacha icon. It is shown by default and hidden when a genre with
     * code GACHA is present (that genre then gets a genre slot) or when the first genre belongs to
     * the CHALLENGE zone. strEmptyZone is set to the first genre's zone code; an empty list leaves
     * it unchanged.
     */
    private List<GenreData> setGenreData(JSONArray jsonArray) {
        List<GenreData> mList = new ArrayList<GenreData>();
        iv_gacha.setVisibility(View.VISIBLE);
        for (int i = 0; i < jsonArray.length(); i++) {
            GenreData mData = new GenreData();
            try {
                mData.setData(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                continue;
            }
            mList.add(mData);
            if (mData.strCode.equals("GACHA")) {
                iv_gacha.setVisibility(View.GONE);
            }
        }
        if (mList.size() > 0) {
            strEmptyZone = mList.get(0).strZcode;
            if (strEmptyZone.equals("CHALLENGE")) {
                iv_gacha.setVisibility(View.GONE);
            }
        }
        return mList;
    }

    /**
     * Unparseable notices are skipped. The order kept here decides the order in which showNotice
     * starts them.
     */
    private List<NoticeData> setNoticeData(JSONArray jsonArray) {
        List<NoticeData> mList = new ArrayList<NoticeData>();
        for (int i = 0; i < jsonArray.length(); i++) {
            NoticeData mData = new NoticeData();
            try {
                mData.setData(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                continue;
            }
            mList.add(mData);
        }
        return mList;
    }

    /**
     * Logs the view and plays the loaded ad. The reward arrives through onRewarded and is reported
     * by sendAd.
     */
    private void showAd() {
        UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_AD", "광고", "리워드동영상");
        mRewardedVideoAd.show();
    }

    /**
     * Runs once per activity. Notices are walked from last to first, and any notice not closed for
     * today (its saved month or day differs from today's) opens a NoticeActivity, so the first
     * notice is started last. Only the last index carries the background flag; if that notice was
     * closed today, no notice gets it.
     */
    private void showNotice() {
        if (mNoticeList != null && !isNotice) {
            isNotice = true;
            for (int i = mNoticeList.size() - 1; i >= 0; i--) {
                int nMon = UPreferences.getInt(LogoActivity.this, getString(R.string.pref_today_close_month, mNoticeList.get(i).strNID));
                int nDay = UPreferences.getInt(LogoActivity.this, getString(R.string.pref_today_close_day, mNoticeList.get(i).strNID));
                if (nMon != UUtil.getMonth(LogoActivity.this) || nDay != UUtil.getDay(LogoActivity.this)) {
                    Intent mIntent = new Intent(this, NoticeActivity.class);
                    mIntent.putExtra(getString(R.string.extra_notice_data), mNoticeList.get(i));
                    if (i == mNoticeList.size() - 1) {
                        mIntent.putExtra(getString(R.string.extra_notice_background), true);
                    }
                    startActivity(mIntent);
                    overridePendingTransition(R.anim.ani_popup_in, 0);
                }
            }
        }
        // The sex-selection screen opens once when the init reply asked for it, whether or not any
        // notice opened.
        if (isShowSex) {
            isShowSex = false;
            startActivity(new Intent(this, UserSexActivity.class));
            overridePendingTransition(R.anim.ani_popup_in, 0);
        }
    }

    /**
     * Creates the rewarded ad instance once, only when the two configured rewards sum above zero
     * and video ads are switched on, then schedules the first load.
     */
    private void startRewardVideo() {
        if ((UAdDefine.AD_VIDEO_REWARD_COIN + UAdDefine.AD_VIDEO_REWARD_LIPS) > 0 && UAdDefine.AD_VIDEO_USE) {
            if (mRewardedVideoAd == null) {
                mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(LogoActivity.this);
                mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        // A loaded ad enables the button unless today's limit is reached or, when
                        // a non-zero delay is configured, a cooldown countdown is still running.
                        boolean isEnable = true;
                        if (isAdVideoEnd) {
                            isEnable = false;
                        } else {
                            if (UAdDefine.AD_VIDEO_DELAY_TIME != 0) {
                                if (mUTimer != null) {
                                    if (mUTimer.isRun()) {
                                        isEnable = false;
                                    }
                                }
                            }
                        }
                        if (isEnable) {
                            setEnable(true);
                        }
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {

                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        // Each failure schedules another load and is counted; loading stops after
                        // the fifth failure.
                        loadRewardedVideoAd();
                        nErrorCount++;
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        // The button stays disabled after the ad closes until the next ad has
                        // loaded.
                        setEnable(false);
                        loadRewardedVideoAd();
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {

                    }

                    @Override
                    public void onRewardedVideoStarted() {

                    }

                    @Override
                    public void onRewardedVideoCompleted() {

                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        // The amount and type go to the server, whose reply in onHttpResult
                        // decides the free coins and SMS granted.
                        sendAd(rewardItem.getAmount(), rewardItem.getType());
                    }
                });
                loadRewardedVideoAd();
            }
        }
    }

    /**
     * Shows the ad button only when rewards are configured and ads are on. Reaching the daily
     * count, for example 5 watched of 5, sets isAdVideoEnd and the done label. The font drops from
     * 12 to 10 dip when both coin and SMS rewards are offered.
     */
    private void setAdText() {
        if ((UAdDefine.AD_VIDEO_REWARD_COIN + UAdDefine.AD_VIDEO_REWARD_LIPS != 0) && UAdDefine.AD_VIDEO_USE) {
            lay_ad_link.setVisibility(View.VISIBLE);
            if (UAdDefine.AD_VIDEO_DAY_COUNT <= UAdDefine.AD_VIDEO_MY_COUNT) {
                isAdVideoEnd = true;
                tv_ad.setText("금일완료");
            } else {
                tv_ad.setText(UUtil.fromHtml("깜짝이벤트"));
            }

            if (UAdDefine.AD_VIDEO_REWARD_COIN > 0 && UAdDefine.AD_VIDEO_REWARD_LIPS > 0) {
                tv_ad.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            } else {
                tv_ad.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            }
        } else {
            lay_ad_link.setVisibility(View.GONE);
        }
    }

    /**
     * The static flag keeps a second AgreementActivity from being stacked, and onDestroy clears
     * it. The result returns to onActivityResult.
     */
    private void goAgreement() {
        if (!UDefine.AGREEMENT_ACTIVITY) {
            UDefine.AGREEMENT_ACTIVITY = true;
            Intent mIntent = new Intent(LogoActivity.this, AgreementActivity.class);
            startActivityForResult(mIntent, UDefine.ACTIVITY_RESULT_AGREEMENT);
            overridePendingTransition(R.anim.ani_popup_in, 0);
        }
    }

    /**
     * Expects a date part and a time part separated by a space, with three dash-separated numbers
     * in the date and three colon-separated numbers in the time. It returns month, day and hour
     * with Korean unit suffixes; parseInt drops leading zeros, so month 03 and hour 09 become 3
     * and 9. Any other shape yields "", and a non-numeric field throws NumberFormatException.
     */
    private String getDateText(String mDate) {
        String mResultDate = "";
        String mDateTime[] = mDate.split(" ");
        if (mDateTime.length == 2) {
            mDate = mDateTime[0];
            String mTime = mDateTime[1];
            String mDateArray[] = mDate.split("-");
            String mTimeArray[] = mTime.split(":");
            if (mDateArray.length == 3 && mTimeArray.length == 3) {
                mResultDate = Integer.parseInt(mDateArray[1]) + "월 " + Integer.parseInt(mDateArray[2]) + "일 " + Integer.parseInt(mTimeArray[0]) + "시";
            }
        }
        return mResultDate;
    }

    /**
     * Opens the image picker, whose result returns under ACTIVITY_RESULT_GALLERY in
     * onActivityResult.
     */
    private void goGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, UDefine.ACTIVITY_RESULT_GALLERY);
    }

    /**
     * Starts the system crop action with a square 1:1 aspect. On API 24 and up, a null Uri means
     * the image is already saved as thumb.jpg. That file is then shared through FileProvider with
     * read and write grants and also named as the output.
     */
    private void callCropActivity(Uri mPhotoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //사진 FullPath 처리하기.
        if (Build.VERSION.SDK_INT >= 24 && mPhotoUri == null) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            mPhotoUri = FileProvider.getUriForFile(
                    LogoActivity.this,
                    "com.brivirio.secretlove.provider",
                    new File(UDefine.SD_PATH(LogoActivity.this) + "thumb.jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        }
        intent.setDataAndType( mPhotoUri, "image/*");
        intent.putExtra("return-data", true);
        startActivityForResult(intent, UDefine.ACTIVITY_RESULT_CROP);
    }

    /**
     * Records the type, resets cancelability to true and fills in the text and buttons. The title
     * is the generic notice unless the type sets its own.
     */
    private void showUDialog(int nType) {
        if (mUDialog == null) {
            return;
        }
        nDialogType = nType;
        String strTitle = getString(R.string.dialog_noti);
        mUDialog.setCancel(true);
        switch (nDialogType) {
            case DIALOG_TIMEOUT:
                mUDialog.setText(getString(R.string.dialog_timeout));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;
            case DIALOG_DATA_ERROR:
                mUDialog.setText(getString(R.string.dialog_data_load_error));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;
            case DIALOG_DISCONNECT:
                mUDialog.setText(getString(R.string.dialog_disconnect));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;
            case DIALOG_CHOICE_UPGRADE:
                mUDialog.setText(getString(R.string.dialog_choice_upgrade));
                mUDialog.setButton(getString(R.string.dialog_btn_nexttime), getString(R.string.dialog_btn_upgrade));
                break;
            case DIALOG_UPGRADE:
                mUDialog.setText(getString(R.string.dialog_upgrade));
                mUDialog.setButton(getString(R.string.dialog_btn_exit), getString(R.string.dialog_btn_upgrade));
                break;
            // Three buttons on API 24 and up, two below. onClick handles ids 4, 5 and 6 as delete,
            // camera and gallery, and ids 1 and 2 of this type as delete and gallery.
            case DIALOG_CHOICE:
                mUDialog.setText(getString(R.string.dialog_change_help, UDefine.THUMBNAIL_COIN));
                if (Build.VERSION.SDK_INT >= 24) {
                    mUDialog.setButton(getString(R.string.btn_delete), getString(R.string.btn_camera), getString(R.string.btn_gallery));
                } else {
                    mUDialog.setButton(getString(R.string.btn_delete), getString(R.string.btn_gallery));
                }
                break;
            case DIALOG_PHOTO:
                mUDialog.setTitle("");
                mUDialog.setImageFile(UDefine.SD_PATH(LogoActivity.this) + "thumb.jpg");
                // The change button shows the coin price only when the image costs coins and the
                // user already has one; otherwise it shows the plain edit label.
                if (UDefine.THUMBNAIL_COIN > 0) {
                    if (!TextUtils.isEmpty(strThumbnail)) {
                        mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.btn_change, UDefine.THUMBNAIL_COIN));
                    } else {
                        mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.display_edit));
                    }
                } else {
                    mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.display_edit));
                }
                break;
            case DIALOG_SHORTAGE:
                mUDialog.setText(getString(R.string.dialog_edit_shortage));
                mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.btn_buy_popup));
                break;
            case DIALOG_LEAVE:
                strTitle = getString(R.string.dialog_leave_title);
                // The title and text are stored as the error URL and body, which the OK press then
                // sends in the error log before finishing.
                strErrorURL = strTitle;
                strErrorJson = getString(R.string.dialog_leave_text, UUtil.getDevicesUUID(LogoActivity.this), strLeaveDate);
                mUDialog.setText(strErrorJson);
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                mUDialog.setCancel(false);
                break;
            // Shows the leave_text sent by the server, held in strErrorJson, and cannot be
            // cancelled; OK finishes the activity.
            case DIALOG_SERVER_CHECK:
                mUDialog.setText(strErrorJson);
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                mUDialog.setCancel(false);
                break;
            case DIALOG_AD_VIDEO:
                // The reward summary lists only the kinds above zero. It is followed by the period
                // from getDateText and the daily count.
                String strData = "";
                if (UAdDefine.AD_VIDEO_REWARD_COIN > 0) {
                    strData = "코인 " + UAdDefine.AD_VIDEO_REWARD_COIN + "개 ";
                }
                if (UAdDefine.AD_VIDEO_REWARD_LIPS > 0) {
                    strData += "문자 " + UAdDefine.AD_VIDEO_REWARD_LIPS + "개 ";
                }
                mUDialog.setText(getDateText(UAdDefine.AD_VIDEO_START_DATE) + "~" + getDateText(UAdDefine.AD_VIDEO_END_DATE) + "전까지 동영상 광고 총" + UAdDefine.AD_VIDEO_DAY_COUNT + "편 시청시 " + strData + " 충전 됩니다." + "\n" + "* 동영상광고는 돌발 이벤트로 시청수 및 충전 종류, 수량은 매번 변경될 수 있습니다.");
                mUDialog.setButton(getString(R.string.dialog_btn_cencel), "코인&문자받기");
                mUDialog.setCancel(true);
                break;
        }
        mUDialog.setTitle(strTitle);
        mUDialog.showDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Declining the agreement finishes the activity. Accepting shows notices now, because
        // onAnimationEnd skipped them while isAgreement was false.
        if (requestCode == UDefine.ACTIVITY_RESULT_AGREEMENT) {
            //약관 동의 화면.
            if (resultCode == RESULT_OK) {
                showNotice();
            } else {
                showToast("동의하지 않을경우 서비스이용에 제한이 됩니다.");
                finish();
            }
        } else {
            // Other requests are ignored unless the result is RESULT_OK. mUrls stays null when the
            // result carries no data Uri.
            if(resultCode == RESULT_OK) {
                Uri mUrls = null;
                if (data != null) {
                    if (data.getData() != null) {
                        mUrls = data.getData();
                    }
                }
                switch (requestCode) {
                    case UDefine.ACTIVITY_RESULT_CAMERA:
                        // When the camera returns no Uri, callCropActivity on API 24 and up falls
                        // back to thumb.jpg, which the capture intent targeted.
                        callCropActivity(mUrls);
                        break;
                    case UDefine.ACTIVITY_RESULT_GALLERY:
                        // The picked image is copied into thumb.jpg first, so the crop and the
                        // preview both read the same file.
                        Util.saveUriImage(LogoActivity.this, LogoActivity.this, mUrls, UDefine.SD_PATH(this), "thumb.jpg");
                        if (Build.VERSION.SDK_INT >= 24) {
                            callCropActivity(null);
                        } else {
                            showUDialog(DIALOG_PHOTO);
                        }
                        break;
                    case UDefine.ACTIVITY_RESULT_CROP:
                        // A null result Intent makes data.getExtras() throw, which ends in the
                        // error toast. With no extras, the existing thumb.jpg is previewed
                        // unchanged.
                        try {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                Bitmap photo = (Bitmap) extras.get("data");
                                // The returned "data" bitmap, or when it is absent the image re-read
                                // from the Uri, is saved as PNG bytes under the name thumb.jpg.
                                if (photo == null) {
                                    photo = MediaStore.Images.Media.getBitmap(getContentResolver(), mUrls);
                                    byte[] photoArray = UUtil.bitmapToBytes(photo, Bitmap.CompressFormat.PNG);
                                    UFile.saveFile(UDefine.SD_PATH(LogoActivity.this), "thumb.jpg", photoArray);
                                } else {
                                    UFile.saveFile(UDefine.SD_PATH(LogoActivity.this), "thumb.jpg", UUtil.bitmapToBytes(photo, Bitmap.CompressFormat.PNG));
                                }
                            }
                            showUDialog(DIALOG_PHOTO);
                        } catch (Exception e) {
                            Util.showToast(LogoActivity.this, R.string.toast_good_error);
                        }
                        break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The backdrop becomes visible as its fade-in starts; it is hidden when ani_alpha_hide ends.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == ani_alpha_show) {
            iv_menu_bg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Genre icons carry a genre code as their tag. Zone tabs and link slots carry a number, which
     * UUtil.getInteger parses into nNum.
     */
    public void onClick(View v) {
        String strTag = (String) v.getTag();
        int nNum = UUtil.getInteger(strTag);
        switch (v.getId()) {
            case R.id.lay_icon_0:
            case R.id.lay_icon_1:
            case R.id.lay_icon_2:
            case R.id.lay_icon_3:
            case R.id.lay_icon_4:
            case R.id.lay_icon_5:
            case R.id.lay_icon_6:
            case R.id.lay_icon_7:
            case R.id.lay_icon_8:
            case R.id.lay_icon_9:
            case R.id.lay_icon_10:
            case R.id.lay_icon_11:
                UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_GENRE", "버튼클릭", strTag);
                Intent i_book_list = null;
                boolean isOpen = true;
                // The GACHA genre opens the card list instead of a book list.
                if (strTag.equals("GACHA")) {
                    i_book_list = new Intent(LogoActivity.this, AllCardListActivity.class);
                } else {
                    i_book_list = new Intent(LogoActivity.this, BookListActivity.class);
                    i_book_list.putExtra(getString(R.string.extra_genre_mode), "genre");
                    i_book_list.putExtra(getString(R.string.extra_genre_code), strTag);
                    // If the genre list has not loaded yet, the zone and genre request (task 23)
                    // is sent once. isZoneGenreSend blocks repeats until its reply has been
                    // parsed.
                    if (UDefine.GENRE_LIST_DATA == null) {
                        showToast(getString(R.string.toast_network_wait));
                        isOpen = false;
                        if (isZoneGenreSend) {
                            return;
                        }
                        isZoneGenreSend = true;
                        HttpMultiTask mHttpMultiTask = new HttpMultiTask(LogoActivity.this, 23);
                        mHttpMultiTask.setOnHttpTaskResultListener(LogoActivity.this);
                        mHttpMultiTask.execute(getString(R.string.url_zone_genre), null);
                    } else {
                        GenreData mData = UDefine.getGenreData(strTag);
                        if (mData == null) {
                            showToast(getString(R.string.toast_wait));
                            isOpen = false;
                        } else {
                            // A genre with books opens. An empty genre opens only if its code is
                            // not four characters long; otherwise a wait toast names it.
                            if (mData.nCnt > 0) {
                                i_book_list.putExtra(getString(R.string.extra_genre_title), mData.strName);
                            } else {
                                if (mData.strCode.length() != 4) {
                                    i_book_list.putExtra(getString(R.string.extra_genre_title), mData.strName);
                                } else {
                                    isOpen = false;
                                    showToast(getString(R.string.toast_wait, mData.strName));
                                }
                            }
                        }
                    }
                }
                if (isOpen) {
                    startActivity(i_book_list);
                    overridePendingTransition(R.anim.ani_popup_in, 0);
                }
                break;
            case R.id.lay_icon_free:
                UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_LOGO", "버튼클릭", "무료충전소");
                Intent iPoint = new Intent(LogoActivity.this, PaymentActivity.class);
                iPoint.putExtra(getString(R.string.extra_payment_mode), 1);
                startActivity(iPoint);
                overridePendingTransition(R.anim.ani_popup_in, 0);
                break;
            case R.id.iv_icon_sms:
                UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_LOGO", "버튼클릭", "문자");
                startActivity(new Intent(LogoActivity.this, SmsListActivity.class));
                overridePendingTransition(R.anim.ani_popup_in, 0);
                String strUid = UPreferences.getString(LogoActivity.this, UUtil.getString(LogoActivity.this, R.string.pref_user_nickname));
                // After the SMS list opens, a nickname that still starts with the 닉네임_ prefix
                // triggers a help toast and, 300 ms later through delay type 2, the nickname
                // editor.
                if (strUid.indexOf("닉네임_") == 0) {
                    showToast(getString(R.string.nickname_help));
                    new DelayTask(LogoActivity.this).execute(new Integer[]{2, 300});
                }
                break;
            case R.id.iv_icon_gacha:
                UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_GENRE", "버튼클릭", "GACHA");
                startActivity(new Intent(LogoActivity.this, AllCardListActivity.class));
                overridePendingTransition(R.anim.ani_popup_in, 0);
                break;
            case R.id.iv_icon_attend:
                UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_LOGO", "버튼클릭", "출석");
                Intent mIntent = new Intent(LogoActivity.this, AttendPopupActivity.class);
                mIntent.putExtra(getString(R.string.extra_attend_type), 0);
                startActivity(mIntent);
                overridePendingTransition(R.anim.ani_popup_in, 0);
                break;
            case R.id.iv_icon_history:
                UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_LOGO", "버튼클릭", "보관함");
                Intent iVil = new Intent(LogoActivity.this, MenuDetailActivity.class);
                iVil.putExtra(getString(R.string.extra_menu_type), "HISTORY");
                startActivity(iVil);
                overridePendingTransition(R.anim.ani_popup_in, 0);
                break;
            case R.id.iv_icon_search:
                UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_LOGO", "버튼클릭", "검색");
                UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_EPISODE", "버튼클릭", "검색");
                i_book_list = new Intent(LogoActivity.this, BookListActivity.class);
                i_book_list.putExtra(getString(R.string.extra_genre_mode), "search");
                i_book_list.putExtra(getString(R.string.extra_genre_title), getString(R.string.search_title));
                startActivity(i_book_list);
                overridePendingTransition(R.anim.ani_popup_in, 0);
                break;
            case R.id.iv_icon_official:
                UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_LOGO", "버튼클릭", "공식");
                UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_EPISODE", "버튼클릭", "검색");
                i_book_list = new Intent(LogoActivity.this, BookListActivity.class);
                i_book_list.putExtra(getString(R.string.extra_genre_mode), "genre");
                i_book_list.putExtra(getString(R.string.extra_genre_code), "OFFI");
                i_book_list.putExtra(getString(R.string.extra_genre_title), getString(R.string.official_title));
                startActivity(i_book_list);
                overridePendingTransition(R.anim.ani_popup_in, 0);
                break;
            case R.id.iv_zone_best:
            case R.id.iv_zone_chal:
                // The tab's numeric tag indexes ZONE_LIST_DATA. A different zone is requested as
                // task 29, one request at a time, and the reply switches the zone and rebuilds the
                // genres and links.
                strEmptyZone = UDefine.ZONE_LIST_DATA.get(nNum).strCode;
                UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_LOGO", "버튼클릭", "장르_" + strEmptyZone);
                if (!strEmptyZone.equals(UDefine.ZONE_CODE)) {
                    if(isGenreListSend){return;}
                    isGenreListSend = true;
                    HttpMultiTask mHttpMultiTask = new HttpMultiTask(LogoActivity.this, 29);
                    mHttpMultiTask.setOnHttpTaskResultListener(LogoActivity.this);
                    mHttpMultiTask.execute(getString(R.string.url_zone_data), new HttpProtocol().getZoneData(LogoActivity.this, strEmptyZone));
                }
                break;
            case R.id.iv_menu_bg:
                if (lay_menu.getVisibility() == View.VISIBLE) {
                    lay_menu.startAnimation(ani_hide);
                    iv_menu_bg.startAnimation(ani_alpha_hide);
                }
                break;
            case R.id.lay_logo:
                // A tap on the logo panel works only after the title animation has revealed
                // iv_touchme. It swaps the background and opens the genre panel.
                if (iv_touchme.getVisibility() == View.VISIBLE) {
                    Util.setDefaultImage(LogoActivity.this, Glide.with(LogoActivity.this), iv_bg, "file:///android_asset/bg_intro.jpg");
                    lay_genre.setVisibility(View.VISIBLE);
                    lay_logo.setVisibility(View.GONE);
                    lay_genre_bg.startAnimation(ani_genre);
                }
                break;
            case R.id.lay_link_0:
            case R.id.lay_link_1:
            case R.id.lay_link_2:
            case R.id.lay_link_3:
            case R.id.lay_link_4:
                // Tags beyond the loaded list are ignored.
                if(nNum > mLinkList.size()-1){return;}
                LinkData mLinkData = mLinkList.get(nNum);
                UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_QUICK_LINK", "버튼클릭", mLinkData.strLink);
                if (!TextUtils.isEmpty(mLinkData.strLink)) {
                    if (UUtil.isUrl(mLinkData.strLink)) {
                        Intent i = new Intent(LogoActivity.this, WebFragmentActivity.class);
                        i.putExtra(getString(R.string.extra_start_url), mLinkData.strLink);
                        startActivity(i);
                        overridePendingTransition(R.anim.ani_popup_in, 0);
                    } else {
                        if (UUtil.isGoogleMarket(mLinkData.strLink)) {
                            Uri uri = Uri.parse(mLinkData.strLink);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } else {
                            if (mLinkData.strLink.indexOf(getString(R.string.booklink)) == 0) {
                                String strLinkData = mLinkData.strLink.replaceAll(getString(R.string.booklink), "");
                                Intent i = new Intent(LogoActivity.this, BookDetailActivity.class);
                                i.putExtra(getString(R.string.extra_bookid), strLinkData);
                                startActivity(i);
                                overridePendingTransition(R.anim.ani_popup_in, 0);
                            }
                        }
                    }
                    // Every tap on a non-empty link is logged as task 26, whichever way it opened,
                    // including when no link form matched.
                    HttpMultiTask mHttpMultiTask = new HttpMultiTask(LogoActivity.this, 26);
                    mHttpMultiTask.setOnHttpTaskResultListener(LogoActivity.this);
                    mHttpMultiTask.execute(getString(R.string.url_link_log), new HttpProtocol().getLinkLog(LogoActivity.this, mLinkData.strLinkID));
                }
                break;
            case R.id.lay_ad_link:
                UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_LOGO", "버튼클릭", "동영상광고");
                // The button must be enabled and an ad must be loaded. A user with zero watches
                // gets the explainer dialog first, and its confirm button calls showAd.
                if (iv_ad.isEnabled() && mRewardedVideoAd.isLoaded()) {
                    if (UAdDefine.AD_VIDEO_MY_COUNT == 0) {
                        //처음 광고 시청 시 안내 메시지 팝업
                        showUDialog(DIALOG_AD_VIDEO);
                    } else {
                        showAd();
                    }
                }
                break;
        }
    }

    /**
     * As handled here, ids 1 and 2 are the left and right buttons of a two-button dialog, 3 is the
     * single button, and 4 to 6 are the three photo choices.
     */
    @Override
    public void onClick(UDialog e, int id) {
        // Delete choice of the three-button photo dialog.
        if (id == 4) {
            sendDelImg();
        } else if (id == 5) {
            // On API 24 and up, the capture writes into thumb.jpg through FileProvider with read
            // and write grants.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            //사진 FullPath 처리하기.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri mPhotoUri = FileProvider.getUriForFile(
                        LogoActivity.this,
                        "com.brivirio.secretlove.provider",
                        new File(UDefine.SD_PATH(LogoActivity.this), "thumb.jpg"));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
            }
            startActivityForResult(intent, UDefine.ACTIVITY_RESULT_CAMERA);
        } else if (id == 6) {
            goGallery();
        } else if (id == 3) {
            switch (nDialogType) {
                case DIALOG_TIMEOUT:
                case DIALOG_DATA_ERROR:
                case DIALOG_DISCONNECT:
                case DIALOG_LEAVE:
                    // Error and leave dialogs send the last URL and body as an error log (task
                    // 38), then finish the activity.
                    HttpMultiTask mHttpMultiTask = new HttpMultiTask(LogoActivity.this, 38);
                    mHttpMultiTask.setOnHttpTaskResultListener(LogoActivity.this);
                    mHttpMultiTask.execute(getString(R.string.url_error_log), new HttpProtocol().getErrorLog(LogoActivity.this, strErrorURL, strErrorJson));
                    finish();
                    break;
                case DIALOG_INIT_DIALOG:
                    actionLink();
                    break;
                case DIALOG_SERVER_CHECK:
                    finish();
                    break;
            }
        } else if (id == 1) {
            switch (nDialogType) {
                case DIALOG_CHOICE_UPGRADE:
                    // Choosing to skip the optional upgrade moves on to the stored push popup 50
                    // ms later.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setInitDialog();
                        }
                    }, 50);
                    break;
                case DIALOG_CHOICE:
                    sendDelImg();
                    break;
                case DIALOG_UPGRADE:
                    finish();
                    break;
            }
        } else if (id == 2) {
            switch (nDialogType) {
                case DIALOG_CHOICE_UPGRADE:
                case DIALOG_UPGRADE:
                    // Both upgrade dialogs open the store page for this package and then finish
                    // the activity.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    finish();
                    break;
                case DIALOG_PHOTO:
                    // Uploads thumb.jpg as task 34. The reply either updates the balances and
                    // image or reports a shortage.
                    HttpMultiTask mHttpMultiTask = new HttpMultiTask(LogoActivity.this, 34);
                    mHttpMultiTask.setOnHttpTaskResultListener(LogoActivity.this);
                    mHttpMultiTask.execute(getString(R.string.url_thumbnail), new HttpProtocol().getDeviceId(LogoActivity.this), new HttpProtocol().getMMSImage(UDefine.SD_PATH(LogoActivity.this) + "thumb.jpg"));
                    break;
                case DIALOG_CHOICE:
                    goGallery();
                    break;
                case DIALOG_SHORTAGE:
                    Intent intent = new Intent(LogoActivity.this, PaymentActivity.class);
                    startActivity(intent);
                    break;
                case DIALOG_AD_VIDEO:
                    showAd();
                    break;
            }
        }
    }

    public void onHttpResult(int nTaskCode, String strURL, byte bbuf[]) {
        // The URL of each reply is kept for the error log.
        strErrorURL = strURL;
        HttpResultData mData = new HttpResultData();
        String strData = new String(bbuf, 0, bbuf.length);
        // Replies to these task codes are Base64-decoded and then passed through
        // Util.getByteDecrypt. If either step throws, the raw text is kept and parsed as it is.
        if (nTaskCode == 21 || nTaskCode == 23 || nTaskCode == 15 || nTaskCode == 29 || nTaskCode == 34 || nTaskCode == 48 || nTaskCode == 44 || nTaskCode == 67) {
            try {
                byte dec[] = Base64.decode(bbuf, Base64.DEFAULT);
                if (dec != null) {
                    strData = new String(Util.getByteDecrypt(dec));
                }
            } catch (Exception e) {
            }
        }
        // A body that the result envelope cannot parse shows the disconnect dialog, whatever the
        // task.
        try {
            mData.setData(strData);
        } catch (Exception e) {
            showUDialog(DIALOG_DISCONNECT);
            return;
        }
        strErrorJson = strData;
        // Code "0" means success; any other code takes the else branch at the end.
        if (mData.getCode().equals("0")) {
            try {
                // Task 6: mode 1 offers an upgrade and mode 2 forces one, each only when the
                // installed version code is lower. For example, installed 40 and vcode 42 with
                // mode 2 shows DIALOG_UPGRADE. The init request is sent in every case.
                if (nTaskCode == 6) {
                    try {
                        JSONObject jsonObject = new JSONObject(strData);
                        int mode = UJson.getInt(jsonObject, "mode", 0);
                        int vcode = UJson.getInt(jsonObject, "vcode", 0);
                        if (mode == 1) {
                            if (UUtil.getVersionCode(LogoActivity.this) < vcode) {
                                showUDialog(DIALOG_CHOICE_UPGRADE);
                            }
                        } else if (mode == 2) {
                            if (UUtil.getVersionCode(LogoActivity.this) < vcode) {
                                showUDialog(DIALOG_UPGRADE);
                            }
                        }
                    } catch (Exception e) {

                    }
                    try {
                        HttpMultiTask mHttpMultiTask = new HttpMultiTask(LogoActivity.this, 21);
                        mHttpMultiTask.setOnHttpTaskResultListener(LogoActivity.this);
                        mHttpMultiTask.execute(getString(R.string.url_init_app), new HttpProtocol().getInitData(LogoActivity.this, UDefine.ZONE_CODE));
                    } catch (Exception e) {

                    }
                } else if (nTaskCode == 23) {
                    try {
                        JSONObject jsonObject = new JSONObject(strData);
                        // Zone tabs appear only when there is more than one zone. This reply also
                        // clears isZoneGenreSend and redraws the genre slots.
                        UDefine.ZONE_LIST_DATA = setZoneData(jsonObject.getJSONArray("zone"));
                        if (UDefine.ZONE_LIST_DATA.size() > 1) {
                            lay_zone.setVisibility(View.VISIBLE);
                        }
                        UDefine.GENRE_LIST_DATA = setGenreData(jsonObject.getJSONArray("genre"));
                        isZoneGenreSend = false;
                        initGenre();
                    } catch (Exception e) {
                        showUDialog(DIALOG_DATA_ERROR);
                    }
                } else if (nTaskCode == 29) {
                    // The guard is cleared first, so a parse failure further on still allows
                    // another tab tap. Genres and links are replaced in separate try blocks, and
                    // setZoneDisplay(true) then commits strEmptyZone.
                    isGenreListSend = false;
                    JSONObject jsonObject = new JSONObject(strData);
                    try {
                        UDefine.GENRE_LIST_DATA = setGenreData(jsonObject.getJSONArray("genre"));
                        initGenre();
                    } catch (Exception e2) {

                    }
                    try {
                        mLinkList.clear();
                        setLinkData(jsonObject.getJSONArray("link"));
                    } catch (Exception e2) {

                    }
                    initLink();
                    setZoneDisplay(true);
                } else if (nTaskCode == 67) {
                    JSONObject jsonObject = new JSONObject(strData);
                    String mState = UJson.getString(jsonObject, "state", "");
                    String mSql = UJson.getString(jsonObject, "sql", "");
                    String mMessage = UJson.getString(jsonObject, "msg", "");
                    // The watch count comes from the server. Granted free balances are added to
                    // the static totals. When nothing is granted and a delay is set, the cooldown
                    // starts; for example, a delay of 300 puts the end 300,000 ms ahead, saved and
                    // handed to setTimer.
                    UAdDefine.AD_VIDEO_MY_COUNT = UJson.getInt(jsonObject,"adcount", 0);
                    int freeCoin = UJson.getInt(jsonObject,"free_coin", 0);
                    int freeLips = UJson.getInt(jsonObject,"free_lips", 0);
                    if (!TextUtils.isEmpty(mMessage)) {
                        showToast(mMessage);
                    }
                    if (freeCoin+freeLips > 0) {
                        UDefine.USER_FREE_COIN += freeCoin;
                        UDefine.USER_FREE_LIPS += freeLips;
                    } else {
                        if (UAdDefine.AD_VIDEO_DELAY_TIME > 0) {
                            dStandardTime = System.currentTimeMillis() + (UAdDefine.AD_VIDEO_DELAY_TIME * 1000);
                            UPreferences.setLong(LogoActivity.this, getString(R.string.pref_ad_video_time), dStandardTime);
                            setTimer();
                        }
                    }
                    setAdText();
                } else if (nTaskCode == 21) {
                    JSONObject jsonObject = new JSONObject(strData);
                    // Task 21 is the init reply, and balances are loaded first. A leave flag
                    // further down returns early after its dialog, which skips the rest, including
                    // the agreement check and the room list.
                    UDefine.setCoinData(jsonObject);
                    String again = UJson.getString(jsonObject, "again_msg", "");
                    if (!TextUtils.isEmpty(again)) {
                        showToast(again);
                    }
                    //암호화된 디바이스아이디 업데이트
                    String mDateEnc = UJson.getString(jsonObject, "change_enc", "");
                    if(!TextUtils.isEmpty(mDateEnc)) {
                        UPreferences.setString(LogoActivity.this, getString(R.string.pref_deviceid_enc), mDateEnc);
                    }
                    //로컬 디바이스아이디 업데이트
                    String mDeviceId = UJson.getString(jsonObject, "change_device_id", "");
                    if(!TextUtils.isEmpty(mDeviceId)) {
                        UPreferences.setString(LogoActivity.this, UUtil.LOCAL_DEVICE_ID, mDeviceId);
                    }
                    int nSnsTime = UJson.getInt(jsonObject, "sns_time", 0);
                    UPreferences.setInt(LogoActivity.this, getString(R.string.pref_review_event_time), nSnsTime);
                    UPreferences.setBoolean(LogoActivity.this, getString(R.string.pref_puah_log_send), UJson.getString(jsonObject, "is_pushlog", "N").equals("Y"));
                    // A stored push popup comes first. Otherwise a book id from the launching push
                    // is opened, and failing that, a link saved by a push is opened once and
                    // cleared.
                    if (UPreferences.getBoolean(LogoActivity.this, getString(R.string.pref_push_popup))) {
                        setInitDialog();
                    } else {
                        if (TextUtils.isEmpty(strPushBookID)) {
                            String mBookLink = UPreferences.getString(LogoActivity.this, getString(R.string.pref_push_popup_link));
                            if(!TextUtils.isEmpty(mBookLink)) {
                                UPreferences.setString(LogoActivity.this, getString(R.string.pref_push_popup_link), "");
                                strPopupLink = mBookLink;
                                actionLink();
                            }
                        } else {
                            strPopupLink = getString(R.string.booklink)+strPushBookID;
                            actionLink();
                        }
                    }
                    //성별 표시 옵션
                    isShowSex = UJson.getString(jsonObject, "is_sex", "N").equals("Y");
                    //중지
                    boolean isSuspend = UJson.getString(jsonObject, "is_suspend", "N").equals("Y");
                    UPreferences.setBoolean(LogoActivity.this, getString(R.string.pref_user_suspend), isSuspend);
                    //탈퇴
                    boolean isLeave = UJson.getString(jsonObject, "is_leave", "N").equals("Y");
                    strLeaveDate = UJson.getString(jsonObject, "leave_date", "");
                    nNewGachaDate = UJson.getInt(jsonObject, "gacha_new_date", 0);
                    // An empty leave_text shows the built-in leave dialog; a text from the server
                    // is shown through DIALOG_SERVER_CHECK. Either way isVersionSend stays set.
                    if (isLeave) {
                        strErrorJson = UJson.getString(jsonObject, "leave_text", "");
                        if (TextUtils.isEmpty(strErrorJson)) {
                            showUDialog(DIALOG_LEAVE);
                        } else {
                            showUDialog(DIALOG_SERVER_CHECK);
                        }
                        return;
                    }
                    String strUid = UJson.getString(jsonObject, "nickname", "");
                    // The nickname is saved only when the reply has one.
                    if (!TextUtils.isEmpty(strUid)) {
                        UPreferences.setString(LogoActivity.this, UUtil.getString(LogoActivity.this, R.string.pref_user_nickname), strUid);
                    }
                    boolean isNewSet = UPreferences.getBoolean(LogoActivity.this, UUtil.getString(LogoActivity.this, R.string.pref_user_nickname_set));
                    // Once nickname_set is stored as true it stays true; only a false value is
                    // refreshed from the reply.
                    if (!isNewSet) {
                        isNewSet = UJson.getString(jsonObject, "setnickname", "").equals("Y");
                        UPreferences.setBoolean(LogoActivity.this, UUtil.getString(LogoActivity.this, R.string.pref_user_nickname_set), isNewSet);
                    }
                    strThumbnail = UJson.getString(jsonObject, "thumbnail", "");
                    if (!TextUtils.isEmpty(strThumbnail)) {
                        UPreferences.setString(LogoActivity.this, UUtil.getString(LogoActivity.this, R.string.pref_user_thumbnail_url), strThumbnail);
                    }
                    Glide.with(LogoActivity.this)
                            .load(TextUtils.isEmpty(strThumbnail) ? R.drawable.no_thumbnail : getString(R.string.url_thumbnail_photo, strThumbnail))
                            .dontAnimate()
                            .bitmapTransform(new CropCircleTransformation(new CustomBitmapPool()))
                            .error(R.drawable.no_thumbnail)
                            .into(iv_thumbnail);
                    tv_coin.setText(UDefine.USER_COIN + UDefine.USER_FREE_COIN + "");
                    tv_lips.setText(UDefine.USER_LIPS + UDefine.USER_FREE_LIPS + "");
                    tv_coin2.setText(UDefine.USER_COIN + UDefine.USER_FREE_COIN + "");
                    tv_lips2.setText(UDefine.USER_LIPS + UDefine.USER_FREE_LIPS + "");
                    tv_nickname.setText(strUid);
                    // Ad settings must be loaded before startRewardVideo and setAdText, which both
                    // read them.
                    UAdDefine.setAdData(jsonObject);
                    startRewardVideo();
                    setAdText();
                    boolean isAdmin = UJson.getString(jsonObject, "admin", "N").equals("Y");
                    if(isAdmin) {
                        UDefine.ADMIN = true;
                    } else {
                        UDefine.ADMIN = false;
                    }
                    // Prices arrive as strings with defaults of 20, 60, 20 and 20. A non-numeric
                    // value throws into the outer catch, which shows the data error dialog and
                    // skips everything after it.
                    UDefine.GACHA_COIN = Integer.parseInt(UJson.getString(jsonObject, "gacha_coin", "20"));
                    UDefine.GACHA_PREMIUM_COIN = Integer.parseInt(UJson.getString(jsonObject, "gacha_premium_coin", "60"));
                    UDefine.THUMBNAIL_COIN = Integer.parseInt(UJson.getString(jsonObject, "thumbnail_coin", "20"));
                    UDefine.NICKNAME_COIN = Integer.parseInt(UJson.getString(jsonObject, "nickname_coin", "20"));
                    try {
                        UDefine.ZONE_LIST_DATA = setZoneData(jsonObject.getJSONArray("zone"));
                        if (UDefine.ZONE_LIST_DATA.size() > 1) {
                            lay_zone.setVisibility(View.VISIBLE);
                        }
                        UDefine.GENRE_LIST_DATA = setGenreData(jsonObject.getJSONArray("genre"));
                        initGenre();
                    } catch (Exception e) {

                    }
                    // Notices are parsed only until showNotice has run, so later init replies do
                    // not replace the list.
                    if(!isNotice) {
                        try {
                            mNoticeList = setNoticeData(jsonObject.getJSONArray("notice"));
                        } catch (Exception e) {

                        }
                    }
                    setZoneDisplay(false);
                    try {
                        mLinkList.clear();
                        setLinkData(jsonObject.getJSONArray("link"));
                        initLink();
                    } catch (Exception e) {

                    }
                    // cafeopen set to Y opens the cafe URL through ACTION_VIEW on every init reply
                    // that carries it.
                    if(UJson.getString(jsonObject, "cafeopen", "N").equals("Y")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_cafe))));
                    }
                    isAgreement = UJson.getString(jsonObject, "agreement", "N").equals("Y");
                    UPreferences.setBoolean(LogoActivity.this, getString(R.string.pref_agreement), isAgreement);
                    // The SMS room list is requested as task 15 after each init, and its reply
                    // sets the new-message badge.
                    HttpMultiTask mHttpMultiTask = new HttpMultiTask(LogoActivity.this, 15);
                    mHttpMultiTask.setOnHttpTaskResultListener(this);
                    mHttpMultiTask.execute(getString(R.string.url_room_list), new HttpProtocol().getDeviceId(LogoActivity.this));
                    // Without agreement, notices wait for the AgreementActivity result (request
                    // 1300). With agreement, they appear when the title animation ends, or now if
                    // it has already ended.
                    if(!isAgreement) {
                        goAgreement();
                    } else if (iv_touchme.getVisibility() == View.VISIBLE) {
                        showNotice();
                    }
                    // Reached only when nothing above threw or returned. Clearing the flag lets
                    // onResume send its own init request again.
                    isVersionSend = false;
                } else if (nTaskCode == 15) {
                    // Task 15: the body is a JSON array rather than an object, and it is rebuilt
                    // into the static SMS list.
                    UDefine.SMS_LIST_DATA = Util.setSmsListData(LogoActivity.this, new JSONArray(strData));
                    setSMS();
                } else if (nTaskCode == 48) {
                    JSONObject jsonObject = new JSONObject(strData);
                    String mState = UJson.getString(jsonObject, "state", "");
                    // Task 48: success resets the image to the placeholder; nofile and other
                    // states each get their own toast.
                    if (mState.equals("success")) {
                        strThumbnail = UJson.getString(jsonObject, "thumbnail", "");
                        iv_thumbnail.setImageResource(R.drawable.no_thumbnail);
                        showToast(getString(R.string.toast_res_delete));
                    } else {
                        if (mState.equals("nofile")) {
                            showToast(getString(R.string.toast_delete_nofile));
                        } else {
                            showToast(getString(R.string.toast_delete_error));
                        }
                    }
                } else if (nTaskCode == 34) {
                    JSONObject jsonObject = new JSONObject(strData);
                    String mState = UJson.getString(jsonObject, "state", "");
                    // Task 34: success reloads the balances and the image. State short opens the
                    // shortage dialog, whose right button leads to payment.
                    if (mState.equals("success")) {
                        UDefine.setCoinData(jsonObject);
                        strThumbnail = UJson.getString(jsonObject, "thumbnail", "");
                        if (!TextUtils.isEmpty(strThumbnail)) {
                            Glide.with(LogoActivity.this)
                                    .load(TextUtils.isEmpty(strThumbnail) ? R.drawable.no_thumbnail : getString(R.string.url_thumbnail_photo, strThumbnail))
                                    .dontAnimate()
                                    .bitmapTransform(new CropCircleTransformation(new CustomBitmapPool()))
                                    .error(R.drawable.no_thumbnail)
                                    .into(iv_thumbnail);
                            Util.setDefaultImage(LogoActivity.this, Glide.with(LogoActivity.this), iv_thumbnail, getString(R.string.url_thumbnail_photo, strThumbnail));
                        }
                        tv_coin.setText(UDefine.USER_COIN + UDefine.USER_FREE_COIN + "");
                        tv_lips.setText(UDefine.USER_LIPS + UDefine.USER_FREE_LIPS + "");
                        tv_coin2.setText(UDefine.USER_COIN + UDefine.USER_FREE_COIN + "");
                        tv_lips2.setText(UDefine.USER_LIPS + UDefine.USER_FREE_LIPS + "");
                        if (nTaskCode == 48) {
                            showToast(getString(R.string.toast_res_delete));
                        }
                    } else if (mState.equals("short")) {
                        showUDialog(DIALOG_SHORTAGE);
                    } else {
                        showToast(getString(R.string.toast_nickname_edit_error));
                    }
                } else if (nTaskCode == 44) {
                    JSONObject jsonObject = new JSONObject(strData);
                    String mState = UJson.getString(jsonObject, "state", "");
                    String mText = UJson.getString(jsonObject, "jackpot", "");
                    // Task 44: the attendance icon shows only for state success. A non-empty
                    // jackpot text is rendered as HTML in the attendance line.
                    if (mState.equals("success")) {
                        iv_attend.setVisibility(View.VISIBLE);
                    } else {
                        iv_attend.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(mText)) {
                        tv_attend_notice.setVisibility(View.GONE);
                    } else {
                        tv_attend_notice.setVisibility(View.VISIBLE);
                        tv_attend_notice.setText(UUtil.fromHtml(mText));
                    }
                }
            } catch (Exception e) {
                // A parse error raises a dialog only for init and zone-genre replies; other tasks
                // show nothing.
                if (nTaskCode == 23 || nTaskCode == 21) {
                    showUDialog(DIALOG_DATA_ERROR);
                }
            }
        } else {
            // Failure codes also raise dialogs only for the version, init and zone-genre requests:
            // -1100 shows the disconnect dialog, -1200 the timeout dialog, and any other code the
            // data error dialog.
            if (nTaskCode == 21 || nTaskCode == 23 || nTaskCode == 6) {
                if (mData.getCode().equals("-1100")) {
                    showUDialog(DIALOG_DISCONNECT);
                } else if (mData.getCode().equals("-1200")) {
                    showUDialog(DIALOG_TIMEOUT);
                } else {
                    showUDialog(DIALOG_DATA_ERROR);
                }
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /*** 애니메이션 ***/
    @Override
    public void onAnimationEnd(Animation animation) {
        // The end of the title animation reveals the touch hints, which also unlocks the logo tap
        // and the touch-hint pulse. Notices wait for agreement.
        if (ani_title_show == animation) {
            iv_touchme.setVisibility(View.VISIBLE);
            iv_tuto.setVisibility(View.VISIBLE);
            if (isAgreement) {
                showNotice();
            }
        } else if (animation == ani_hide) {
            // The end of ani_hide completes closing the menu.
            lay_menu.setVisibility(View.GONE);
        } else if (animation == ani_alpha_hide) {
            iv_menu_bg.setVisibility(View.GONE);
        } else if (animation == ani_icon) {
            // Replays the bounce on the same icon until nAnyCnt reaches 2, three plays counting
            // the first.
            if (nAnyCnt < 2) {
                iv_icon[nAIdx].startAnimation(ani_icon);
                nAnyCnt += 1;
            }
        }
    }
}
