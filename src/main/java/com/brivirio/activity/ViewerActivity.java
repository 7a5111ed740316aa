/*
 * Plays one episode of an interactive story: it fetches the chapter list and the Base64 episode
 * payload over HttpMultiTask, downloads any image and sound files missing on disk, then steps page
 * by page through BookData, drawing background, character, extra and effect layers and typing each
 * line out character by character. Taps, or the auto-play timer, go through viewerClick into
 * nextScript, which loads the next page, shows an event's choice buttons or reply sequence, hands
 * off to the SMS or phone screens under request codes that come back in onActivityResult, or ends
 * the chapter. Chapter, page, gauge and option flags live in UPreferences keyed by book id and are
 * written on pause and at chapter changes, while UDefine holds process-wide scratch values. All
 * network replies arrive in onHttpResult and are told apart by task id, and dialog buttons return
 * through onClick(UDialog, int), which acts on the nDialogType last stored by showUDialog.
 */
package com.brivirio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirio.adapter.TextListAdapter;
import com.brivirio.controller.AdNativeControl;
import com.brivirio.data.BookData;
import com.brivirio.data.BookInfoData;
import com.brivirio.data.ChapterData;
import com.brivirio.data.ChoiceData;
import com.brivirio.data.EventData;
import com.brivirio.data.PageData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.MyApplication;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.UGoogleAnalytics;
import com.brivirio.util.UMediaPlayer;
import com.brivirio.util.Util;
import com.brivirio.view.StrokeTextView;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jijon.data.DownLoadData;
import com.jijon.task.DelayTask;
import com.jijon.task.DownloadTask;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UFile;
import com.jijon.util.UJson;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own listener for view clicks, dialog buttons, animation ends, download progress,
 * HTTP replies and media player state, so most control flow re-enters through these callbacks
 * rather than through direct calls; the animation listener is what chains the title slide-in, the
 * slide-out and the second readChapter pass together.
 */
public class ViewerActivity extends GoogleAnalyticsActivity implements View.OnClickListener, UDialog.UDialogClickListener, Animation.AnimationListener, DownloadTask.OnDownloadTaskListener, HttpMultiTask.OnHttpTaskResultListener, UMediaPlayer.OnUMediaPlayerListener {

    /**
     * Dialog ids stored in nDialogType by showUDialog and showStopService; onClick(UDialog, int)
     * and onResume branch on the last one stored, so a new id needs handling there if its buttons,
     * or a return from another screen, should do anything.
     */
    private final int DIALOG_TIMEOUT = 1;
    private final int DIALOG_DATA_ERROR = 2;
    private final int DIALOG_DISCONNECT = 3;
    private final int DIALOG_LOADDATA_ERROR = 5;
    private final int DIALOG_DISCONNECT_ERROR = 6;
    private final int DIALOG_END_CHAPTER = 7;
    private final int DIALOG_ENDDING = 8;
    private final int DIALOG_END_NOCHAPTER = 9;
    private final int DIALOG_SMS_SEND = 10;
    private final int DIALOG_SMS_SEND_REPLY = 11;
    private final int DIALOG_SMS_RECEIVE = 12;
    private final int DIALOG_COIN_TEL_SHORTAGE = 14;
    private final int DIALOG_COIN_EPISODE_SHORTAGE = 15;
    private final int DIALOG_COIN_CONTINUE_SHORTAGE = 16;
    private final int DIALOG_LOW_POINT = 17;
    private final int DIALOG_SERVICE_STOP = 18;

    /**
     * Outcomes picked in the PAGE_CHOICE branch of nextScript: load the next page, return to the
     * current talk page so the question repeats, show the next reply, or raise the SMS reply
     * dialog.
     */
    private final int NEXT_LOAD_PAGE = 0;
    private final int NEXT_PAGE_TALK = 1;
    private final int NEXT_PAGE_CHOICE = 2;
    private final int NEXT_SMS_RECEIVE = 3;

    /**
     * Values of nPageMode: PAGE_TALK shows mBookData.mPageDataList at nCurPageIndex, PAGE_CHOICE
     * shows reply nReplyCount of option nChoiceIndex in mEventData.
     */
    private final int PAGE_TALK = 1;
    private final int PAGE_CHOICE = 2;

    /**
     * Characters revealed per typing tick; nextNPCText takes the larger step when the previous
     * tick came more than 50 ms after the one before, so a delayed main thread catches up.
     */
    private final int TEXT_COUNT = 1;
    private final int TEXT_COUNT_LOW = 2;

    /**
     * Delay in milliseconds between typing ticks posted on m_autoText.
     */
    private final int TEXT_TIME = 30;

    /**
     * Auto-play tick delay in milliseconds for lines of ten or more characters, indexed by
     * nAutoIndex (0 fast, 1 slower); shorter lines use the fixed delays in autoPlay.
     */
    private final int[] AUTO_TIME = new int[]{80, 160};
    /**
     * readChapter compares nNPCMsgIndex against this before sending a resumed last page straight
     * to endChapter.
     */
    private final int EPISODE_END_INDEX = 999999;
    private Animation ani_fade_in, ani_fade_out, ani_zoom_in, ani_left_in, ani_left_out, ani_point_add, ani_point_sub;
    private UDialog mUDialog;

    private LinearLayout lay_ad, lay_ad_gauge, lay_bg, lay_cter, lay_extra, lay_eff;
    private FrameLayout lay_adview;
    private RelativeLayout lay_rguage, lay_viewer, lay_chapter, lay_name, lay_msg, lay_choice, lay_text_list, lay_ad_point;
    private ImageView iv_sms, iv_option, iv_bg, iv_cter, iv_cter_left, iv_cter_right, iv_extra_right, iv_extra_left, iv_extra, iv_eff, iv_icon;
    private ImageView iv_play, iv_skip, iv_auto, iv_text_view, iv_touch, iv_txt_option, iv_gift;
    private TextView tv_title, tv_point, tv_ad_point;
    private StrokeTextView tv_name, tv_msg, tv_chapter_title;
    private ProgressBar pb_loading, pb_guage;
    private LinearLayout lay_choice_vertical, lay_choice_horizontal;
    private Button[] bt_choice_vertical = new Button[5];
    private Button[] bt_choice_horizontal = new Button[2];
    private ImageView[] iv_chapter_num;
    private ListView lv_text;
    private TextListAdapter mTextListAdapter;
    private BookData mBookData = new BookData();
    private RequestManager mGlide;

    /**
     * Background file name drawn on the previous line; setDisplay fades the background in only
     * when the new line names a different, non-empty one.
     */
    private String strBufBg = "";

    /**
     * nCurChapterCount is the 1-based position of the current chapter in mChapterList, used in the
     * episode title and the number images; nGauge is sent with episode requests and kept per book
     * in preferences.
     */
    private int nDialogType, nChoiceIndex, nPageMode, nCurPageIndex = 0, nCurChapterCount = 0, nGauge = 0, nRating;
    /**
     * nAutoCount counts auto-play ticks for the current line; nAutoIndex is 0, 1 or -1 for fast,
     * slow or off; nTextIndex 0 types text out and 1 shows it at once.
     */
    private int nAutoCount, nAutoIndex, nTextIndex;
    /**
     * nReplyCount indexes the reply being shown within the chosen option and nReplyTotal is that
     * option's reply count.
     */
    private int nReplyCount, nReplyTotal;
    /**
     * Position of this book in UDefine.SMS_LIST_DATA, or -1 when that list is null or has no entry
     * for strBookID; every access to the list here checks it first.
     */
    private int smsPosition = -1;
    /**
     * nAdPoint drives the 1000-point gauge through setAdPoint; nTouchCount counts taps through the
     * reply sequences of event types 3, 4 and 5 against the event's nSelectCount.
     */
    private int nAdPoint, nTouchCount;
    /**
     * strSendConsume holds the coin type of the last consume request, so the task 12 reply and
     * onResume know whether it paid for a phone call or for continuing.
     */
    private String strSmsReply = "", strTelSoundUrl = "", strSendConsume = "", strLocaleCode;
    private String strNickName;
    /**
     * Time of the last typing tick; callNextText turns the gap into nRefreshTime, and nextNPCText
     * resets it to 0 when a line finishes so the next line's first tick is not measured against
     * the old one.
     */
    private long lautoTime;
    /**
     * Separate handlers for typing ticks (callNextText) and auto-play ticks (callNextPlay), so
     * removing one kind of callback leaves the other running.
     */
    Handler m_autoText = new Handler(), m_autoPlay = new Handler();
    /**
     * mCurrentPage is the talk page on screen and stays on the event page while its replies play;
     * mCurrentReply is the reply being shown.
     */
    private PageData mCurrentPage, mCurrentReply;
    private ProgressBar pb_play_loading;
    private Toast mToast;
    private int nViewEpisodeCount;
    private String strBookID = "", strChapterID = "";
    private String strSms = "N", strCterName = "", strYouName_0 = "", strYouName_1 = "", strScript = "";
    private DownloadTask downTask;
    /**
     * nNPCMsgIndex is how many characters of the line are visible; nRefreshTime is the measured
     * milliseconds between the last two typing ticks.
     */
    private int nNPCMsgIndex, nRefreshTime;
    /**
     * Coin balance captured when a shortage dialog's buy button opens PaymentActivity, or -1
     * otherwise; onResume compares it with UDefine.USER_COIN and then resets it.
     */
    protected int saveCoin = -1;
    private BookInfoData mBookInfoData;
    private List<ChapterData> mChapterList;
    private UMediaPlayer mBgmPlayer, mSoundPlayer;
    private EventData mEventData;
    private AnimationDrawable touchAnimation;
    private InterstitialAd mInterstitialAd;
    /**
     * isAdViewFinish is set once the exit interstitial is shown and makes onResume skip all
     * restore work; isStoryStart selects the title pass of readChapter.
     */
    private boolean isloadPlay, isStoryStart, isAdLeftApplication, isAdOption, isAdViewFinish;
    /**
     * isFadeOut blocks taps while the character fade-out runs; isFirstStart limits the mute check
     * in readChapter to the first episode opened on this screen.
     */
    private boolean isPause, isEndding, isNickName, isFadeOut, isFirstStart;
    private AdNativeControl mNativeAdControl;
    /**
     * Server flag from the episode reply; ad notices and the point gauge row appear only when it
     * is true.
     */
    private boolean isExisting;

    /**
     * Builds players, animations and views with all story layers hidden, then reads the launch
     * extras to decide which chapter and page to open; with no extras the screen finishes at once.
     * When the chapter list came in the extras appStart runs now, otherwise task 13 fetches it and
     * its reply calls appStart. Ads are created only for books whose zone code is CHALLENGE.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Glide requests are tied to this activity's lifecycle.
        mGlide = Glide.with(this);
        isFirstStart = true;
        // The screen stays on and wakes while reading.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        mBgmPlayer = new UMediaPlayer(this);
        mBgmPlayer.setOnUMediaPlayerListener(this);
        mSoundPlayer = new UMediaPlayer(this);
        mSoundPlayer.setOnUMediaPlayerListener(this);

        setContentView(R.layout.activity_viewer);

        isAdOption = UPreferences.getBoolean(this, getString(R.string.pref_ad_sms_on), true);
        nAutoIndex = UPreferences.getInt(this, getString(R.string.pref_auto));
        nTextIndex = UPreferences.getInt(this, getString(R.string.pref_text));

        mUDialog = new UDialog(this, true);
        mUDialog.setUDialogClickListener(this);

        ani_fade_in = AnimationUtils.loadAnimation(this, R.anim.ani_fade_in);
        ani_fade_out = AnimationUtils.loadAnimation(this, R.anim.ani_fade_out);
        // The character fade-out lasts 150 ms; since nextScript runs only when it ends, this is
        // the pause added before the next line.
        ani_fade_out.setDuration(150);
        ani_zoom_in = AnimationUtils.loadAnimation(this, R.anim.ani_zoom_in);
        ani_left_in = AnimationUtils.loadAnimation(this, R.anim.ani_left_in);
        ani_left_out = AnimationUtils.loadAnimation(this, R.anim.ani_left_out);
        ani_point_add = AnimationUtils.loadAnimation(this, R.anim.ani_point_add);
        ani_point_sub = AnimationUtils.loadAnimation(this, R.anim.ani_point_sub);

        ani_left_in.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_overshoot_interpolator));
        ani_left_out.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_overshoot_interpolator));

        // Every animation reports to this activity; onAnimationEnd tells them apart by object to
        // decide what follows each one.
        ani_fade_in.setAnimationListener(this);
        ani_fade_out.setAnimationListener(this);
        ani_zoom_in.setAnimationListener(this);
        ani_left_in.setAnimationListener(this);
        ani_left_out.setAnimationListener(this);
        ani_point_add.setAnimationListener(this);
        ani_point_sub.setAnimationListener(this);

        // 광고용
        lay_ad = findViewById(R.id.lay_ad);
        lay_ad_gauge = findViewById(R.id.lay_ad_gauge);
        lay_adview = findViewById(R.id.lay_adview);
        lay_ad_point = findViewById(R.id.lay_ad_point);
        lay_rguage = findViewById(R.id.lay_rguage);
        tv_ad_point = findViewById(R.id.tv_gauge);
        pb_guage = findViewById(R.id.pb_ad_point);
        iv_gift = findViewById(R.id.iv_gift);
        iv_gift.setOnClickListener(this);
        iv_gift.setVisibility(View.GONE);

        // Shows the gauge at 0 points until the episode reply supplies the real total.
        setAdPoint(nAdPoint);

        //터치용
        lay_viewer = findViewById(R.id.lay_viewer);
        lay_viewer.setOnClickListener(this);
        iv_touch = findViewById(R.id.iv_touch);
        // The touch indicator's background must be an AnimationDrawable for this cast; the null
        // check covers a view without a background.
        touchAnimation = (AnimationDrawable) iv_touch.getBackground();
        if(touchAnimation != null)
            touchAnimation.start();

        //배경
        iv_bg = findViewById(R.id.iv_bg);
        lay_bg = findViewById(R.id.lay_bg);
        lay_cter = findViewById(R.id.lay_cter);
        lay_eff = findViewById(R.id.lay_eff);
        lay_extra = findViewById(R.id.lay_extra);

        iv_cter = findViewById(R.id.iv_cter);
        iv_cter_left = findViewById(R.id.iv_cter_left);
        iv_cter_right = findViewById(R.id.iv_cter_right);
        iv_extra = findViewById(R.id.iv_extra);
        iv_extra_left = findViewById(R.id.iv_extra_left);
        iv_extra_right = findViewById(R.id.iv_extra_right);
        iv_eff = findViewById(R.id.iv_eff);

        tv_name = findViewById(R.id.tv_name);
        tv_msg = findViewById(R.id.tv_msg);
        tv_chapter_title = findViewById(R.id.tv_chapter_title);
        iv_icon = findViewById(R.id.iv_icon);
        iv_icon.setVisibility(View.INVISIBLE);
        iv_chapter_num = new ImageView[3];
        iv_chapter_num[0] = findViewById(R.id.iv_chapter_num_0);
        iv_chapter_num[1] = findViewById(R.id.iv_chapter_num_1);
        iv_chapter_num[2] = findViewById(R.id.iv_chapter_num_2);

        final ImageView iv_close = findViewById(R.id.iv_close);
        iv_sms = findViewById(R.id.iv_sms);
        iv_option = findViewById(R.id.iv_option);
        iv_text_view = findViewById(R.id.iv_text_view);
        iv_skip = findViewById(R.id.iv_skip);
        iv_play = findViewById(R.id.iv_play);
        iv_auto = findViewById(R.id.iv_auto);
        iv_txt_option = findViewById(R.id.iv_txt_option);

        iv_close.setOnClickListener(this);
        iv_sms.setOnClickListener(this);
        iv_option.setOnClickListener(this);
        iv_text_view.setOnClickListener(this);

        iv_play.setOnClickListener(this);
        iv_skip.setOnClickListener(this);
        iv_auto.setOnClickListener(this);
        iv_txt_option.setOnClickListener(this);

        lay_text_list = findViewById(R.id.lay_text_list);
        lay_text_list.setOnClickListener(this);

        lv_text = findViewById(R.id.lv_text);
        mTextListAdapter = new TextListAdapter(this, new ArrayList<String>());
        lv_text.setAdapter(mTextListAdapter);

        tv_title = findViewById(R.id.tv_title);
        tv_point = findViewById(R.id.tv_point);

        lay_chapter = findViewById(R.id.lay_chapter);
        pb_loading = findViewById(R.id.pb_loading);
        pb_play_loading = findViewById(R.id.pb_play_loading);
        pb_play_loading.setProgress(0);
        lay_name = findViewById(R.id.lay_name);
        lay_choice = findViewById(R.id.lay_choice);
        lay_choice_vertical = findViewById(R.id.lay_choice_vertical);
        lay_choice_horizontal = findViewById(R.id.lay_choice_horizontal);
        for (int i = 0; i < bt_choice_vertical.length; i++) {
            // Buttons are found by the resource names bt_choice_vertical_0 to _4, so the array
            // length must match the layout.
            bt_choice_vertical[i] = findViewById(UUtil.getResId("bt_choice_vertical_" + i, R.id.class));
        }
        bt_choice_horizontal[0] = findViewById(R.id.bt_choice_horizontal_0);
        bt_choice_horizontal[1] = findViewById(R.id.bt_choice_horizontal_1);
        lay_msg = findViewById(R.id.lay_msg);

        lay_chapter.setVisibility(View.GONE);
        iv_icon.setVisibility(View.GONE);
        iv_auto.setVisibility(View.GONE);
        iv_txt_option.setVisibility(View.GONE);
        lay_ad.setVisibility(View.GONE);
        lay_ad_gauge.setVisibility(View.GONE);
        iv_sms.setVisibility(View.GONE);
        iv_option.setVisibility(View.GONE);
        iv_text_view.setVisibility(View.GONE);
        lay_choice.setVisibility(View.GONE);
        lay_msg.setVisibility(View.GONE);

        // INVISIBLE rather than GONE keeps these layers laid out, so showing them later does not
        // shift the screen.
        iv_bg.setVisibility(View.INVISIBLE);
        lay_cter.setVisibility(View.INVISIBLE);
        lay_extra.setVisibility(View.INVISIBLE);

        setAutoDisplay();
        setTextDisplay();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mBookInfoData = bundle.getParcelable(getString(R.string.extra_bookinfo));
            mChapterList = bundle.getParcelableArrayList(getString(R.string.extra_chapter_list));

            strBookID = bundle.getString(getString(R.string.extra_bookid));
            strSms = bundle.getString(getString(R.string.extra_sms_use));
            strCterName = bundle.getString(getString(R.string.extra_cter_name));
            strYouName_0 = bundle.getString(getString(R.string.extra_you_name_0));
            strYouName_1 = bundle.getString(getString(R.string.extra_you_name_1));
            isEndding = bundle.getString(getString(R.string.extra_endding)).equals("Y");

            String strRemoteChapterID = bundle.getString(getString(R.string.extra_chapterid));

            isloadPlay = bundle.getBoolean(getString(R.string.extra_load_play), false);
            strLocaleCode = bundle.getString(getString(R.string.extra_locale_code));

            // Chapter choice in order: cheat mode opens the caller's chapter; no saved chapter for
            // this book (parses to 0) also opens it at page 0; load-play resumes the saved chapter
            // and page; a saved chapter equal to the caller's resumes its saved page; otherwise
            // the caller's newer chapter opens at page 0. Example: saved 120, caller 121, no
            // load-play, so chapter 121 opens at page 0.
            strChapterID = UPreferences.getString(this, getString(R.string.pref_book_chapter) + strBookID);

            if (MyApplication.getInstance().isCheatMode) {
                strChapterID = strRemoteChapterID;
            } else if (UUtil.getInteger(strChapterID) == 0) {
                strChapterID = strRemoteChapterID;
            } else if (isloadPlay) {
                nCurPageIndex = UPreferences.getInt(this, getString(R.string.pref_book_page) + strBookID);
            } else if (UUtil.getInteger(strChapterID) == UUtil.getInteger(strRemoteChapterID)) {
                nCurPageIndex = UPreferences.getInt(this, getString(R.string.pref_book_page) + strBookID);
            } else { // 최신화 데이터 다운 받기
                strChapterID = strRemoteChapterID;
                nCurPageIndex = 0;
            }

            // Finds this book's entry in the shared SMS list so setSMS can show its new-message
            // state on the icon.
            if (UDefine.SMS_LIST_DATA != null) {
                for (int i = 0; i < UDefine.SMS_LIST_DATA.size(); i++) {
                    if (strBookID.equals(UDefine.SMS_LIST_DATA.get(i).strBookID)) {
                        smsPosition = i;
                        break;
                    }
                }
            }
            setSMS();

            if (isCheckPremissions()) {
                finish();
                return;
            } else if (mChapterList != null) {
                appStart();
            } else {
                pb_loading.setVisibility(View.VISIBLE);

                // Task 13 replies carry the chapter list and the stored heart point; onHttpResult
                // stores the gauge and calls appStart.
                HttpMultiTask httpTask = new HttpMultiTask(this, 13);
                httpTask.setOnHttpTaskResultListener(this);
                httpTask.execute(UUtil.getString(this, R.string.url_chapter_list), new HttpProtocol().getChapterList(this, strBookID, "kr"));
            }

            // Interstitial and native ads exist only in the CHALLENGE zone; mNativeAdControl and
            // mInterstitialAd stay null otherwise, and code that touches them outside their own
            // callbacks checks for null.
            if(!TextUtils.isEmpty(mBookInfoData.strZoneCode) &&
                    mBookInfoData.strZoneCode.equals("CHALLENGE")) {
                initFullAD();

                mNativeAdControl = new AdNativeControl(this, this, lay_adview, R.layout.ad_viewer_unified, new AdNativeControl.OnAdNativeListener() {

                    @Override
                    public void onLoadCompleted() {
                        setAdDisplay();
                    }

                    @Override
                    public void onAdRead(String headline) {
                        if(isExisting)
                            showToast(headline);
                    }

                    @Override
                    public void onAdAllRead(String headline) {
                        if(isExisting)
                            showToast(headline);
                    }

                    // A native ad closed after the required viewing is reported as task 73 to earn
                    // points; closing early only shows a notice.
                    @Override
                    public void onAdClose(boolean isClosedEarly) {
                        if(isClosedEarly) {
                            if(isExisting)
                                showToast("광고화면을 바로 종료하면 광고포인트가 적립되지 않습니다.");
                        } else {
                            sendAd();
                        }
                    }
                });
            }

        } else {
            finish();
        }

    }

    /**
     * Pause stores position and gauge and halts sound and auto-play through appPause.
     */
    @Override
    protected void onPause() {
        appPause();

        if (mNativeAdControl != null)
            mNativeAdControl.onPause();

        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mNativeAdControl != null)
            mNativeAdControl.onResume();

        // After the exit interstitial is shown the screen is on its way to finishing, so nickname,
        // locale and purchase handling are skipped.
        if (!isAdViewFinish) {
            // Re-read on each resume so setDisplay uses the latest stored nickname settings.
            isNickName = UPreferences.getBoolean(this, getString(R.string.pref_option_nickname), true);
            strNickName = UPreferences.getString(this, getString(R.string.pref_user_nickname));
            Util.setLocale(this, strLocaleCode);

            // The first resume after the episode shortage resends the chapter request. Otherwise
            // saveCoin holds the balance recorded when the buy button was pressed (-1 when none).
            // A phone-call purchase opens the call only if the balance grew, and otherwise the
            // choices come back. Other consume types retry the consume.
            if(nDialogType == DIALOG_COIN_EPISODE_SHORTAGE) {
                nDialogType = 0;
                sendChapter();
            } else if(saveCoin > -1) {
                if(strSendConsume.equals(getString(R.string.coin_type_tel))) {
                    if(saveCoin < UDefine.USER_COIN) {
                        startTelActivity(400);
                    } else {
                        lay_choice.setVisibility(View.VISIBLE);
                    }
                } else {
                    sendCoinConsume(strSendConsume);
                }
            } else if(strSendConsume.equals(getString(R.string.coin_type_continue))) {
                // With no purchase pending, a last consume of the continue type resumes the chosen
                // option through onChoiceClick.
                onChoiceClick();
            }

            // Cleared so the purchase check runs at most once per visit to PaymentActivity.
            saveCoin = -1;
            appResume();
        }

        super.onResume();
    }

    // 버튼클릭
    @Override
    public void onClick(UDialog dialog, int btnType) {
        // Button types as paired with showUDialog: the one-button dialogs are handled under 3,
        // two-button dialogs report 1 for their first button (cancel, close, end, tiresome) and 2
        // for the second (buy, send, continue), and the three buttons of DIALOG_END_CHAPTER report
        // 4, 5 and 6 (out, next episode, auto play). Type 3 closes the screen on errors and
        // endings and opens the SMS screen for message dialogs.
        if (btnType == 3) {
            if ((nDialogType == DIALOG_TIMEOUT) || (nDialogType == DIALOG_DATA_ERROR) || (nDialogType == DIALOG_DISCONNECT) || (nDialogType == DIALOG_LOADDATA_ERROR) || (nDialogType == DIALOG_DISCONNECT_ERROR) || (nDialogType == DIALOG_SERVICE_STOP)) {
                finish();
            }  else if ((nDialogType == DIALOG_ENDDING) || (nDialogType == DIALOG_END_NOCHAPTER)) {
                finish();
            } else if (nDialogType == DIALOG_SMS_SEND_REPLY) {
                startSmsActivity(200);
            } else if (nDialogType == DIALOG_SMS_RECEIVE) {
                startSmsActivity(300);
            }
        } else if (btnType == 2) {
            if (nDialogType == DIALOG_SMS_SEND) {
                startSmsActivity(100);
            } else if(nDialogType == DIALOG_END_CHAPTER) {
                nextChapter();
            } else if(nDialogType == DIALOG_COIN_TEL_SHORTAGE || nDialogType == DIALOG_COIN_EPISODE_SHORTAGE || nDialogType == DIALOG_COIN_CONTINUE_SHORTAGE) {
                // The balance is recorded before PaymentActivity opens so onResume can tell
                // whether coins were bought.
                saveCoin = UDefine.USER_COIN;
                startActivity(new Intent(this, PaymentActivity.class));
            } else if(nDialogType == DIALOG_LOW_POINT) {
                sendCoinConsume(getString(R.string.coin_type_continue));
            }
        } else if (btnType == 1) {
            if (nDialogType == DIALOG_COIN_TEL_SHORTAGE) {
                lay_choice.setVisibility(View.VISIBLE);
            } else if(nDialogType == DIALOG_COIN_EPISODE_SHORTAGE) {
                finish();
            } else if (nDialogType == DIALOG_COIN_CONTINUE_SHORTAGE) {
                onChoiceClick();
            } else if (nDialogType == DIALOG_LOW_POINT) {
                // 이 책의 진행 상태 초기화
                UPreferences.setInt(this, getString(R.string.pref_book_gauge) + strBookID, 0);
                // Together with the gauge key above, these clear the stored gauge, page, chapter,
                // end flag and end-time values for this book before closing, so the next launch
                // has no saved progress to resume.
                UPreferences.setInt(this, getString(R.string.pref_book_page) + strBookID, 0);
                UPreferences.setString(this, getString(R.string.pref_book_chapter) + strBookID, "");
                UPreferences.setBoolean(this, getString(R.string.pref_book_chapter_end) + strBookID, false);
                UPreferences.setInt(this, getString(R.string.pref_book_endchapter_day) + strBookID, 0);
                UPreferences.setInt(this, getString(R.string.pref_book_endchapter_time) + strBookID, 0);
                finish();
            }  else if (nDialogType == DIALOG_SMS_SEND) {
                loadNextPage();
            }
        } else if (btnType == 4) {
            if (nDialogType == DIALOG_END_CHAPTER) {
                activityFinish();
            }
        } else if (btnType == 5) {
            if (nDialogType == DIALOG_END_CHAPTER) {
                nextChapter();
            }
        } else if (btnType == 6) {
            // Turns on auto-advance, which endChapter reads at later chapter ends to skip this
            // dialog.
            if (nDialogType == DIALOG_END_CHAPTER) {
                UPreferences.setBoolean(this, getString(R.string.pref_option_auto), true);
                nextChapter();
            }
        }
    }

    /**
     * Back first closes the text log and resumes playback; only with the log hidden does it leave,
     * possibly through the exit interstitial.
     */
    @Override
    public void onBackPressed() {
        if(lay_text_list.getVisibility() == View.GONE)
            activityFinish();
        else {
            appResume();

            lay_text_list.setVisibility(View.GONE);
        }
    }

    /**
     * While the text log is open, finish only closes the log and resumes, so a finish() call in
     * that state keeps the activity. Otherwise it drops the ads, clears Glide memory and reopens
     * BookDetailActivity for this book before really finishing.
     */
    @Override
    public void finish() {
        if (mUDialog != null)
            mUDialog.cancel();

        if(lay_text_list.getVisibility() == View.VISIBLE) {
            appResume();

            lay_text_list.setVisibility(View.GONE);
        } else {
            if (mInterstitialAd != null)
                mInterstitialAd = null;

            if (mNativeAdControl != null)
                mNativeAdControl.ad_destroy();

            Util.glideClearMemory(this);

            Intent i = new Intent(this, BookDetailActivity.class);
            i.putExtra(getString(R.string.extra_bookinfo), mBookInfoData);
            i.putExtra(getString(R.string.extra_book_detail_list), true);
            i.putExtra(getString(R.string.extra_bookid), strBookID);
            i.putExtra(getString(R.string.extra_preview_play), true);
            startActivity(i);

            super.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 100 is the SMS send screen of event type 5. On OK the event's tap target
        // nSelectCount is set to UUtil.getRand(10) + 3 if still 0, and a random reply of option 0
        // is shown; nPageMode is still PAGE_CHOICE from nextScript, so setDisplay draws that
        // reply. With no replies, or on cancel, the story moves to the next page.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {

                iv_touch.setVisibility(View.VISIBLE);

                if(mEventData != null) {
                    if(mEventData.nSelectCount == 0)
                        mEventData.nSelectCount = UUtil.getRand(10) + 3;
                    nReplyTotal = mEventData.mChoiceDataList.get(0).mReplyDataList.size();
                } else {
                    nReplyTotal = 0;
                }

                if(nReplyTotal > 0) {
                    nReplyCount = UUtil.getRand(nReplyTotal);
                    setDisplay();
                } else
                    loadNextPage();
            } else {
                loadNextPage();
            }
        } else if (requestCode == 200) {
            // Request 200 is the reply screen opened from DIALOG_SMS_SEND_REPLY; whatever its
            // result, the story continues.
            loadNextPage();
        } else if (requestCode == 1100) {
            // Request 1100 is the auth page opened for an episode reply of state auth; success
            // retries the episode request, anything else closes the screen.
            if(resultCode == RESULT_OK) {
                sendChapter();
            } else {
                finish();
            }
        } else if (requestCode == 300) {
            // Request 300 is the received-message screen of event type 6; OK plays option 0's
            // replies from the first one.
            if (resultCode == RESULT_OK) {
                iv_touch.setVisibility(View.VISIBLE);

                nReplyTotal = mEventData.mChoiceDataList.get(0).mReplyDataList.size();
                nReplyCount = 0;
                setDisplay();
            } else {
                loadNextPage();
            }
        } else if (requestCode == 400) {
            // Request 400 returns from the paid phone call started after a coin consume; the
            // chosen option's replies are then drawn.
            setDisplay();
        } else if (requestCode == 500) { // 전화 선택식
            if (resultCode == RESULT_OK) {
                nChoiceIndex = 0;
            } else if (resultCode == RESULT_CANCELED) {
                nChoiceIndex = 1;
            }

            iv_touch.setVisibility(View.VISIBLE);

            try {
                nReplyTotal = mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.size();
            } catch (Exception e) {
                nReplyTotal = 0;
            }

            nReplyCount = 0;
            setDisplay();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * Cancelling the previous toast keeps quick successive notices from queueing behind each
     * other.
     */
    private void showToast(String text) {
        if (mToast != null) mToast.cancel();

        mToast = Util.showCustomToast(this, text, 0, false);

        if (mToast != null) mToast.show();
    }

    /**
     * Called from the play button and the text log as well as from onPause; saveData both stores
     * position and sends the gauge log as task 39.
     */
    private void appPause() {
        isPause = true;

        if (mSoundPlayer != null)
            mSoundPlayer.pause();

        if (mBgmPlayer != null)
            mBgmPlayer.pause();

        saveData();

        m_autoPlay.removeCallbacks(callNextPlay);

        if(iv_play != null)
            iv_play.setImageResource(R.drawable.bt_play);
    }

    /**
     * Counterpart of appPause. autoPlay(0) restarts auto-play only for a line whose ticks had
     * already begun (nAutoCount above 0), and a point total above 999 is refreshed from the server
     * as task 72.
     */
    private void appResume() {
        isPause = false;

        if(iv_play != null)
            iv_play.setImageResource(R.drawable.bt_pause);

        if(nAdPoint > 999) {
            sendADPoint();
        }

        autoPlay(0);

        if (mSoundPlayer != null && UPreferences.getBoolean(this, getString(R.string.pref_option_effect_sound), true)) {
            mSoundPlayer.restart();
        }

        if (mBgmPlayer != null && UPreferences.getBoolean(this, getString(R.string.pref_option_bg_sound), true)) {
            mBgmPlayer.restart();
        }

        setAdDisplay();
    }

    /**
     * Interstitial shown by activityFinish. Closing it reports the view as task 71 and then
     * finishes after a DelayTask given {0, 10}; isAdLeftApplication tells the report whether the
     * user left the app through the ad.
     */
    private void initFullAD() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {
                isAdLeftApplication = false;
            }

            @Override
            public void onAdLeftApplication() {
                isAdLeftApplication = true;
            }

            @Override
            public void onAdClosed() {
                sendAdFull();
                new DelayTask(new DelayTask.OnDelayTaskListener() {

                    @Override
                    public void onDelayComplte(int resultCode) {
                        finish();
                    }
                }).execute(new Integer[]{0, 10});
            }
        });
    }

    /**
     * nTextIndex 0 types lines out, 1 shows them whole.
     */
    private void setTextDisplay() {
        iv_txt_option.setImageResource(nTextIndex == 0 ? R.drawable.typing_on : R.drawable.typing_off);
    }

    /**
     * Icon for each auto-play state; taps on iv_auto cycle off (-1) to slow (1) to fast (0) and
     * back to off.
     */
    private void setAutoDisplay() {
        if (nAutoIndex == 0) {
            iv_auto.setImageResource(R.drawable.auto_2);
        } else if (nAutoIndex == 1) {
            iv_auto.setImageResource(R.drawable.auto_1);
        } else {
            iv_auto.setImageResource(R.drawable.auto_off);
        }
    }

    /**
     * Auto-play tick: one tick per character plus one; once the count exceeds the line length it
     * waits 50 ms, or 500 ms when the page has a sound, and then taps for the user through
     * viewerClick. Example at nAutoIndex 0 with a 20-character line: 21 ticks of 80 ms, then 50
     * ms, about 1.73 s in all.
     */
    Runnable callNextPlay = new Runnable() {

        @Override
        public void run() {
            nAutoCount++;
            if(nAutoCount > strScript.length()) {
                m_autoPlay.removeCallbacks(callNextPlay);

                final int delayTime = TextUtils.isEmpty(mCurrentPage.strSound) ? 50 : 500;

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        viewerClick();
                    }
                }, delayTime);
            } else {
                autoPlay(-1);
            }
        }
    };

    /**
     * Schedules the next tick only while auto-play is on and nAutoCount exceeds autoCount:
     * setDisplay passes -1 to start a new line from count 0, while appResume passes 0 so a line
     * not yet started is left alone. Lines under 4 characters wait 480 or 640 ms per tick and
     * lines under 10 wait 160 or 240 ms, giving short lines more time in total. Example: a
     * 3-character line at index 1 takes 4 × 640 = 2560 ms.
     */
    private void autoPlay(int autoCount) {
        if(nAutoIndex > -1 && nAutoCount > autoCount) {
            if (strScript.length() < 4) {
                if (nAutoIndex == 0)
                    m_autoPlay.postDelayed(callNextPlay, 480);
                else if (nAutoIndex == 1)
                    m_autoPlay.postDelayed(callNextPlay, 640);
            } else if(strScript.length() < 10) {
                if (nAutoIndex == 0)
                    m_autoPlay.postDelayed(callNextPlay, 160);
                else if (nAutoIndex == 1)
                    m_autoPlay.postDelayed(callNextPlay, 240);
            } else if(nAutoIndex > -1) {
                m_autoPlay.postDelayed(callNextPlay, AUTO_TIME[nAutoIndex]);
            }
        }
    }

    /**
     * Stores page and chapter under this book's keys, which onCreate and readChapter read back to
     * resume.
     */
    private void saveData() {
        UPreferences.setInt(this, getString(R.string.pref_book_page) + strBookID, nCurPageIndex);
        UPreferences.setString(this, getString(R.string.pref_book_chapter) + strBookID, strChapterID);

        saveGauge();
    }

    /**
     * The ad row follows the pref_ad_sms_on option; the point gauge inside it appears only once
     * the native ad has loaded.
     */
    private void setAdDisplay() {
        isAdOption = UPreferences.getBoolean(this, getString(R.string.pref_ad_sms_on), true);

        if (isAdOption) {

            if (mNativeAdControl != null && mNativeAdControl.isAdFirstLoad()) {
                lay_ad.setVisibility(View.VISIBLE);
                lay_ad_gauge.setVisibility(View.VISIBLE);
            } else {
                lay_ad.setVisibility(View.VISIBLE);
                lay_ad_gauge.setVisibility(View.GONE);
            }
        } else {
            lay_ad.setVisibility(View.GONE);
            lay_ad_gauge.setVisibility(View.GONE);
        }
    }

    /**
     * Both pending runnables are removed before the players are released so no later tick reaches
     * a released player or a destroyed view.
     */
    @Override
    protected void onDestroy() {
        m_autoText.removeCallbacks(callNextText);
        m_autoPlay.removeCallbacks(callNextPlay);

        if (mSoundPlayer != null) {
            mSoundPlayer.stop();
            mSoundPlayer.destory();
            mSoundPlayer = null;
        }

        if (mBgmPlayer != null) {
            mBgmPlayer.stop();
            mBgmPlayer.destory();
            mBgmPlayer = null;
        }

        if(touchAnimation != null && touchAnimation.isRunning())
            touchAnimation.stop();

        touchAnimation = null;

        super.onDestroy();
    }

    /**
     * Exit path for back and the chapter-end out button. With a loaded interstitial in the
     * CHALLENGE zone it hides the story and shows the ad, whose close handler finishes later;
     * isAdViewFinish keeps onResume from restoring the screen in between.
     */
    private void activityFinish() {
        if(!TextUtils.isEmpty(mBookInfoData.strZoneCode) &&
                mBookInfoData.strZoneCode.equals("CHALLENGE") &&
                mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            isAdViewFinish = true;

            mInterstitialAd.show();

            lay_chapter.setVisibility(View.GONE);
            iv_icon.setVisibility(View.GONE);
            iv_auto.setVisibility(View.GONE);
            iv_txt_option.setVisibility(View.GONE);
            iv_sms.setVisibility(View.GONE);
            iv_option.setVisibility(View.GONE);
            iv_text_view.setVisibility(View.GONE);
            lay_choice.setVisibility(View.GONE);
            lay_msg.setVisibility(View.GONE);

            iv_bg.setVisibility(View.INVISIBLE);
            lay_cter.setVisibility(View.INVISIBLE);
            lay_extra.setVisibility(View.INVISIBLE);

            lay_ad.setVisibility(View.GONE);
            lay_ad_gauge.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Receives every HTTP reply, keyed by task id: 13 chapter list, 4 episode, 12 coin consume, 39
     * episode log, 71 full ad report, 72 ad point, 73 native ad report. Bodies of 13, 4, 72 and 73
     * are Base64-decoded and passed through Util.getByteDecrypt; if that throws, the raw text is
     * parsed instead. Failures of task 39 never raise a dialog.
     */
    @Override
    public void onHttpResult(int nTaskID, String strUrl, byte[] body) {
        HttpResultData mResultData = new HttpResultData();
        String strBody = new String(body);

        if (nTaskID == 13 || nTaskID == 4 || nTaskID == 73 || nTaskID == 72) {

            try {
                byte[] decode = Base64.decode(body, 0);

                if (decode != null) {
                    strBody = new String(Util.getByteDecrypt(decode));
                }
            } catch (Exception e) {

            }
        }

        // A body HttpResultData cannot parse is shown as the disconnect dialog.
        try {
            mResultData.setData(strBody);
        } catch (Exception e) {
            if(nTaskID != 39)
                showUDialog(DIALOG_DISCONNECT);
            return;
        }
        
        // Code "0" is success; any other code falls to the error dialogs at the end.
        if (mResultData.getCode().equals("0")) {
            try {
                if (nTaskID == 13) {
                    JSONObject jsonObject = new JSONObject(mResultData.getData());

                    mChapterList = Util.getChapterList(jsonObject);

                    // A heart point of 0 stores the current nGauge; any other value replaces the
                    // stored gauge for this book.
                    int nHeartPoint = UUtil.getInteger(UJson.getString(jsonObject, "heart_point", "0"));

                    if (nHeartPoint == 0)
                        UPreferences.setInt(this, getString(R.string.pref_book_gauge) + strBookID, nGauge);
                    else
                        UPreferences.setInt(this, getString(R.string.pref_book_gauge) + strBookID, nHeartPoint);

                    appStart();
                } else if (nTaskID == 4) {
                    JSONObject jsonObject = new JSONObject(mResultData.getData());

                    // Episode reply states short, stop and auth stop here with a dialog or the
                    // auth page; other states go on to the download, and success, event_free and
                    // event_half add a toast about the coin charge.
                    String state = UJson.getString(jsonObject, "state", "error");

                    UDefine.setCoinData(jsonObject);

                    if (state.equals("short")) {
                        showUDialog(DIALOG_COIN_EPISODE_SHORTAGE);
                        return;
                    } else if(state.equals("stop")) {
                        String txt = UJson.getString(jsonObject, "txt", "서비스종료");
                        showStopService(txt);
                        return;
                    } else if(state.equals("auth")) {
                        startAuthActivity();
                        return;
                    }

                    if(mNativeAdControl != null)
                        mNativeAdControl.setReadHeadLine(strBody);

                    // Ad point, is_existing and rating come from this reply; nRating later picks
                    // the adult or key-point icon in readChapter.
                    nAdPoint = UJson.getInt(jsonObject, "ad_point", 0);

                    isExisting = UJson.getBoolean(jsonObject, "is_existing", true);

                    UPreferences.setBoolean(this, getString(R.string.pref_ad_user_existing), isExisting);

                    setAdPoint(nAdPoint);

                    String strEpisode = UJson.getString(jsonObject, "episode", "error");

                    if(isExisting)
                        lay_rguage.setVisibility(View.VISIBLE);
                    else
                        lay_rguage.setVisibility(View.GONE);

                    if (state.equals("success"))
                        showToast(R.string.toast_coin_deduction);
                    else if (state.equals("event_free"))
                        showToast(R.string.toast_coin_free_deduction);
                    else if (state.equals("event_half"))
                        showToast(R.string.toast_coin_half_deduction);

                    nRating = UJson.getInt(jsonObject, "rating", 0);

                    // nid and episode are passed to BookData.setData in startBookdown, which
                    // fetches missing files before reading the chapter.
                    startBookdown(UJson.getString(jsonObject, "nid", ""), strEpisode);
                } else if (nTaskID == 12) {
                    // Coin consume reply: short opens the shortage dialog matching strSendConsume;
                    // otherwise a phone purchase opens the call screen as request 400 and a
                    // continue purchase sets the gauge to 300, stores it and redraws the current
                    // line.
                    JSONObject jsonObject = new JSONObject(mResultData.getData());
                    String state = UJson.getString(jsonObject, "state", "");

                    if(state.equals("short")) {
                        if(strSendConsume.equals(getString(R.string.coin_type_tel))) {
                            showUDialog(DIALOG_COIN_TEL_SHORTAGE);
                        } else if(strSendConsume.equals(getString(R.string.coin_type_continue))) {
                            showUDialog(DIALOG_COIN_CONTINUE_SHORTAGE);
                        } else {
                            showUDialog(DIALOG_COIN_EPISODE_SHORTAGE);
                        }
                    } else {
                        if(strSendConsume.equals(getString(R.string.coin_type_tel))) {
                            startTelActivity(400);
                        } else if(strSendConsume.equals(getString(R.string.coin_type_continue))) {
                            if(state.equals("success"))
                                showToast(getString(R.string.toast_coin_deduction));
                            
                            nGauge = 300;
                            saveGauge();
                            
                            setDisplay();
                        }
                    }
                } else if (nTaskID == 73) {
                    // Tasks 73 and 72 read their fields from the whole decoded body rather than
                    // from the data part. A click_point of 0 shows a notice to existing users.
                    JSONObject jsonObject = new JSONObject(strBody);

                    String state = UJson.getString(jsonObject, "state", "");

                    if(state.equals("success")) {
                        int nAdPoint = UJson.getInt(jsonObject, "ad_point", 0);
                        int nClickPoint = UJson.getInt(jsonObject, "click_point", 0);

                        setAdPoint(nAdPoint);

                        if(nClickPoint == 0 && isExisting)
                            showToast("같은 날짜에 동일광고 여러번클릭 시 포인트적립이 안됩니다.");
                    }
                } else if (nTaskID == 72) {
                    JSONObject jsonObject = new JSONObject(strBody);
                    setAdPoint(UJson.getInt(jsonObject, "ad_point", 0));
                }
            } catch (Exception e) {
                if(nTaskID != 39)
                    showUDialog(DIALOG_DATA_ERROR);
            }
        } else {
            // Failure codes: -1100 maps to the disconnect dialog, -1200 to the timeout dialog and
            // all others to the data error dialog.
            if(nTaskID != 39) {
                if (mResultData.getCode().equals("-1100")) {     // 네트워크 오류
                    showUDialog(DIALOG_DISCONNECT);
                } else if (mResultData.getCode().equals("-1200")) {         // 응답시간 초과
                    showUDialog(DIALOG_TIMEOUT);
                } else {
                    showUDialog(DIALOG_DATA_ERROR);
                }
            }
        }
    }

    /**
     * Opens the chapter chosen in onCreate, keeping the page index chosen there.
     */
    private void appStart() {
        loadChapterData(strChapterID, true);
    }

    /**
     * Starts loading a chapter: clears the UDefine SAVE_* values, resets the page unless
     * isPageIndex, finds the chapter's list position and requests the episode through sendChapter.
     * nCurChapterCount becomes position + 1, so the third entry gives episode 3; if the id is not
     * in the list the previous count is incremented instead.
     */
    private void loadChapterData(String loadChapterID, boolean isPageIndex) {
        UDefine.SAVE_BGM = "";
        UDefine.SAVE_BG = "";
        UDefine.SAVE_CTER = "";
        UDefine.SAVE_REPLY_CTER = "";
        UDefine.SAVE_EXTRA = "";
        UDefine.SAVE_REPLY_EXTRA = "";
        UDefine.SAVE_EFFECT = "";
        UDefine.SAVE_REPLY_EFFECT = "";

        if(!isPageIndex)
            nCurPageIndex = 0;

        int nRemoteChapterID = UUtil.getInteger(loadChapterID);

        // An empty id cannot be requested, so the load error dialog closes the screen on its
        // button.
        if(TextUtils.isEmpty(loadChapterID)) {
            showUDialog(DIALOG_LOADDATA_ERROR);
            return;
        }

        for(int i=0; i<mChapterList.size(); i++) {
            if(nRemoteChapterID == mChapterList.get(i).nChapterID) {
                nCurChapterCount = i;
                break;
            }
        }

        // Turns the 0-based list position into the episode number shown.
        nCurChapterCount++;

        strChapterID = loadChapterID;
        File mFile = new File(UDefine.BASE_PATH(this, strBookID), UDefine.FILE_JSON(loadChapterID));

        sendChapter();
    }

    /**
     * Builds the text log from every page of the chapter: event pages get a bracketed tag (types 5
     * and 6 one tag, 7 and 8 another, other types a third) and named lines get the name in square
     * brackets. The adapter marks nCurPageIndex, and past page 1 the list scrolls so the previous
     * page is at the top.
     */
    private void setTextList() {
        ArrayList<String> arrList = new ArrayList<>();
        String strTitle = "";

        for(PageData page : mBookData.mPageDataList) {

            if(page.mEventData != null) {
                switch (page.mEventData.nType) {
                    case 5:
                    case 6:
                        strTitle = "【문자】 ";
                        break;
                    case 7:
                    case 8:
                        strTitle = "【전화】 ";
                        break;
                    default:
                        strTitle = "【질문】 ";
                        break;
                }
            } else
                strTitle = "";

            if(TextUtils.isEmpty(page.strName))
                arrList.add(strTitle + page.strScript);
            else
                arrList.add(strTitle + "[" + page.strName + "]" + page.strScript);
        }

        mTextListAdapter.clear();
        mTextListAdapter.reload(arrList);
        mTextListAdapter.setPage(nCurPageIndex);

        if(nCurPageIndex > 1)
            lv_text.setSelectionFromTop(nCurPageIndex - 1, 0);
    }

    /**
     * The stored gauge only grows here, being overwritten only when nGauge is larger. The value is
     * also logged to the server as task 39 with locale "kr", and that reply's failures are ignored
     * in onHttpResult.
     */
    private void saveGauge() {
        if (UPreferences.getInt(this, getString(R.string.pref_book_gauge) + strBookID) < nGauge)
            UPreferences.setInt(this, getString(R.string.pref_book_gauge) + strBookID, nGauge);

        HttpMultiTask mHttpTask = new HttpMultiTask(this, 39);
        mHttpTask.setOnHttpTaskResultListener(this);
        mHttpTask.execute(UUtil.getString(this, R.string.url_episode_log), new HttpProtocol().getChapter(this, strChapterID, "kr", nGauge));
    }

    /**
     * Hides every story layer and control and shows the spinner while task 4 fetches the episode
     * for strChapterID; the reply leads through startBookdown to readChapter, which shows the
     * layers again.
     */
    private void sendChapter() {
        if (mBgmPlayer != null)
            mBgmPlayer.stop();

        lay_chapter.setVisibility(View.GONE);
        iv_icon.setVisibility(View.GONE);
        iv_auto.setVisibility(View.GONE);
        iv_txt_option.setVisibility(View.GONE);
        iv_sms.setVisibility(View.GONE);
        iv_option.setVisibility(View.GONE);
        iv_text_view.setVisibility(View.GONE);
        lay_choice.setVisibility(View.GONE);
        lay_msg.setVisibility(View.GONE);

        iv_bg.setVisibility(View.INVISIBLE);
        lay_cter.setVisibility(View.INVISIBLE);
        lay_extra.setVisibility(View.INVISIBLE);

        lay_ad.setVisibility(View.GONE);
        lay_ad_gauge.setVisibility(View.GONE);

        pb_loading.setVisibility(View.VISIBLE);

        HttpMultiTask mHttpTask = new HttpMultiTask(this, 4);
        mHttpTask.setOnHttpTaskResultListener(this);
        mHttpTask.execute(getString(R.string.url_episode), new HttpProtocol().getChapter(this, strChapterID, strLocaleCode, nGauge));
    }

    /**
     * Parses the episode, collects every asset it names, downloads the missing ones and then reads
     * the chapter. isStoryStart makes the next readChapter the title pass. If BookData.setData
     * fails, the cached chapter JSON is deleted and the screen closes.
     */
    public void startBookdown(String nid, String strRemoteScore) {
        UDefine.SAVE_REPLY_CTER = "";
        UDefine.SAVE_REPLY_EXTRA = "";
        UDefine.SAVE_REPLY_EFFECT = "";

        UDefine.SAVE_REPLY_CTER_POS = 0;
        UDefine.SAVE_REPLY_EXTRA_POS = 0;

        UDefine.SAVE_CTER = "";
        UDefine.SAVE_EXTRA = "";
        UDefine.SAVE_EFFECT = "";

        UDefine.SAVE_CTER_POS = 0;
        UDefine.SAVE_EXTRA_POS = 0;

        isStoryStart = true;

        if(mBookData.setData(nid, strRemoteScore)) {
            String strBufRemoteChapterID = UPreferences.getString(this, getString(R.string.pref_book_chapter) + strBookID);

            // When the stored chapter is this episode, load-play is off and the stored page is its
            // last page, the page index is set back to 0 outside cheat mode.
            if(!TextUtils.isEmpty(strBufRemoteChapterID) && !isloadPlay && UUtil.getInteger(mBookData.strChapterID) == UUtil.getInteger(strBufRemoteChapterID)) {
                int nRemotePageIndex = mBookData.mPageDataList.size() - 1;
                int nCurPage = UPreferences.getInt(this, getString(R.string.pref_book_page) + strBookID);

                if(nRemotePageIndex == nCurPage && !MyApplication.getInstance().isCheatMode) {
                    nCurPageIndex = 0;
                }
            }

            isloadPlay = false;

            // ht_file collects asset names, folding duplicates into one key; ht_down collects full
            // URLs of files missing on disk. Option sounds go straight to ht_down.
            Hashtable<String, String> ht_file = new Hashtable<>();
            Hashtable<String, String> ht_down = new Hashtable<>();

            String strDownUrl = mBookData.strDownUrl;
            String strShardUrl = mBookData.strSharedUrl;

            for(String sound : mBookData.arrSoundList)
                setDownList(ht_file, sound);

            for(PageData page : mBookData.mPageDataList) {
                setDownList(ht_file, page.strBg);
                setDownList(ht_file, page.strBgm);
                setDownList(ht_file, page.strCter);
                setDownList(ht_file, page.strExtra);
                setDownList(ht_file, page.strEff);
                setDownList(ht_file, page.strSound);

                if (page.mEventData != null) {
                    for (ChoiceData chioce : page.mEventData.mChoiceDataList) {
                        setDownList(ht_down, strDownUrl, strShardUrl, chioce.strSound);

                        for (PageData reply : chioce.mReplyDataList) {
                            setDownList(ht_file, reply.strBg);
                            setDownList(ht_file, reply.strBgm);
                            setDownList(ht_file, reply.strCter);
                            setDownList(ht_file, reply.strExtra);
                            setDownList(ht_file, reply.strEff);
                            setDownList(ht_file, reply.strSound);
                        }
                    }
                }
            }

            Enumeration<String> enumDownload = ht_file.keys();

            // Runs size() times because the key enumeration yields exactly that many names.
            for(int i=0; i<ht_file.size(); i++) {
                String strFileName = enumDownload.nextElement();

                if(!TextUtils.isEmpty(strFileName))
                    setDownList(ht_down, strDownUrl, strShardUrl, strFileName);
            }

            enumDownload = ht_down.keys();

            DownLoadData downLoadData;
            ArrayList<DownLoadData> arrFile = new ArrayList<>();

            try {
                for(int i=0; i<ht_down.size(); i++) {
                    downLoadData = new DownLoadData();

                    String strDownLoad = enumDownload.nextElement();
                    // The save name is the URL part after the last slash; shared files go to the
                    // shared folder and the rest to this book's folder, the same folders
                    // setDisplay loads from.
                    downLoadData.strSaveFileName = strDownLoad.substring(
                            strDownLoad.lastIndexOf("/")+1, strDownLoad.length());

                    if(UDefine.isSharedFile(downLoadData.strSaveFileName))
                        downLoadData.strSavePath = UDefine.SHARED_PATH(this);
                    else
                        downLoadData.strSavePath = UDefine.RES_PATH(this, strBookID);

                    downLoadData.strUrl = strDownLoad;

                    File file = new File(downLoadData.strSavePath, downLoadData.strSaveFileName);

                    if (!file.exists())
                        arrFile.add(downLoadData);
                }
            } catch (Exception e) {

            }

            // ht_down holds only files missing on disk, and its size is the progress total.
            int nDownSize = ht_down.size();

            // With nothing to fetch the chapter is read at once; otherwise onDownloadcompleted
            // reads it when the task ends.
            if (nDownSize > 0) {
                mUDialog.setTitle(getString(R.string.dialog_progress_title));
                mUDialog.setProgress(getString(R.string.dialog_progress_text), getString(R.string.dialog_progress_help), 0, nDownSize);
                mUDialog.setButton((byte) 3);
                mUDialog.setCancelable(false);
                mUDialog.showDialog();

                downTask = null;
                downTask = new DownloadTask(this, 0, arrFile, false);
                downTask.setOnDownloadTaskListener(this);
                downTask.execute();
            } else {
                readChapter();
            }

            setTextList();
        } else {
            UFile.deleteFile(new File(UDefine.BASE_PATH(this, strBookID), UDefine.FILE_JSON(strChapterID)));

            finish();
        }
    }

    /**
     * Reads the chapter once all files are fetched; the dialog is only cancelled when the screen
     * is not closing.
     */
    @Override
    public void onDownloadcompleted() {
        if(!isFinishing())
            mUDialog.cancel();

        readChapter();
    }

    @Override
    public void onDownloadSize(int size, int fileSize) {}

    /**
     * Progress counts from 1 for the first file.
     */
    @Override
    public void onDownloadCount(int index, int count) {
        mUDialog.setProgress(index + 1);
    }

    @Override
    public void onDownloadError(int index, int errorCode) {}

    @Override
    public void onDownloadCancel(int id) {}

    @Override
    public void onPlayerState(UMediaPlayer mp, int nState) {}

    /**
     * Loads a layer image from imagePath + imageName. The layout's tag holds the name last loaded
     * into that layer, so the same name again returns without reloading, and an empty name shows
     * the blank drawable. Glide reads the file with memory and disk caching off; a failed load
     * shows the blank drawable and leaves the tag as it was, so the next request for that name
     * tries again.
     */
    public void setImageData(LinearLayout layout, ImageView imageView, String imagePath, final String imageName) {
        imageView.setVisibility(View.VISIBLE);

        if(imageName == null || imageName.equals("")) {
            imageView.setImageResource(R.drawable.empty);
        } else {
            String loadImage = (layout.getTag() == null) ? "" : (String) layout.getTag();

            if(loadImage != null && loadImage.equals(imageName))
                return;

            if (!isFinishing()) {
                // With no image yet in this layer the blank drawable shows while loading;
                // otherwise the old image stays until the new bitmap arrives.
                if(TextUtils.isEmpty(loadImage))
                    imageView.setImageResource(R.drawable.empty);

                SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                        layout.setTag(imageName);
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        imageView.setImageResource(R.drawable.empty);
                    }
                };

                mGlide.load(imagePath + imageName).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(simpleTarget);
            }
        }
    }

    /**
     * Runs twice per episode. The title pass (isStoryStart) hides the spinner, sets the rating
     * icon and skip button and slides the episode title in; the title's left_in and left_out
     * animations end by calling readChapter again. The second pass shows the controls and chapter
     * number, restores the page and either draws it or goes straight to endChapter.
     */
    private void readChapter() {
        // Snapshot of the global episode count, which endChapter compares against so one reading
        // raises it at most once.
        nViewEpisodeCount = UPreferences.getInt(this, getString(R.string.pref_episode_count));

        if (isStoryStart) {
            // 19: 성인, 1: 키포인트
            if(nRating == 19) {
                iv_icon.setImageResource(R.drawable.adult);
            } else if(nRating == 1) {
                iv_icon.setImageResource(R.drawable.keypoint);
            } else {
                iv_icon.setVisibility(View.GONE);
            }

            // Skip appears only from page 3 on and only when a next chapter exists.
            if(nCurPageIndex < 3) {
                iv_skip.setVisibility(View.GONE);
            } else {
                iv_skip.setVisibility(View.VISIBLE);

                if(TextUtils.isEmpty(mBookData.strNextChapterID))
                    iv_skip.setVisibility(View.GONE);
            }

            pb_loading.setVisibility(View.GONE);
            lay_msg.setVisibility(View.GONE);
            iv_touch.setVisibility(View.GONE);

            tv_title.setVisibility(View.VISIBLE);
            tv_point.setVisibility(View.GONE);
            tv_title.setText(getString(R.string.display_episode, nCurChapterCount) + " " + mBookData.strTitle);
            tv_title.startAnimation(ani_left_in);

            if(isFirstStart) {
                isFirstStart = false;

                // On the first episode only, a muted music stream brings up a toast and the system
                // volume panel; ADJUST_SAME leaves the volume unchanged.
                if(MyApplication.getInstance().getSoundValue(this) == 0) {
                    showToast(R.string.toast_sound_mute);

                    AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                }
            }

            isStoryStart = false;
        } else {
            tv_title.setVisibility(View.GONE);
            lay_chapter.setVisibility(View.VISIBLE);
            pb_loading.setVisibility(View.GONE);

            if(nRating > 0)
                iv_icon.setVisibility(View.VISIBLE);

            iv_auto.setVisibility(View.VISIBLE);
            iv_txt_option.setVisibility(View.VISIBLE);

            boolean isOn = false;

            if(mNativeAdControl != null)
                isOn = mNativeAdControl.isAdFirstLoad();

            lay_ad.setVisibility(isOn ? View.VISIBLE : View.GONE);
            lay_ad_gauge.setVisibility(isOn ? View.VISIBLE : View.GONE);

            if (strSms.equals("Y"))
                iv_sms.setVisibility(View.VISIBLE);
            else
                iv_sms.setVisibility(View.GONE);

            iv_option.setVisibility(View.VISIBLE);
            iv_text_view.setVisibility(View.VISIBLE);

            nGauge = UPreferences.getInt(this, getString(R.string.pref_book_gauge) + strBookID);

            // Clamped to 1 to 999 because three digit images show it. Example 42: image 0 gets
            // num_2, image 1 num_4, image 2 num_0, and the loop hides image 2 because "42" has two
            // digits.
            if(nCurChapterCount == 0)
                nCurChapterCount = 1;

            tv_chapter_title.setText(mBookData.strTitle);

            if(nCurChapterCount > 999)
                nCurChapterCount = 999;

            iv_chapter_num[0].setImageResource(UUtil.getResId("num_" + nCurChapterCount % 10 , R.drawable.class));
            iv_chapter_num[1].setImageResource(UUtil.getResId("num_" + nCurChapterCount % 100 / 10 , R.drawable.class));
            iv_chapter_num[2].setImageResource(UUtil.getResId("num_" + nCurChapterCount % 1000 / 100 , R.drawable.class));

            String strChapterNum = "" + nCurChapterCount;

            for(int i=0; i<iv_chapter_num.length; i++) {
                if(i < strChapterNum.length())
                    iv_chapter_num[i].setVisibility(View.VISIBLE);
                else
                    iv_chapter_num[i].setVisibility(View.GONE);
            }

            // The saved page is used only when the saved chapter is this one, and it is clamped to
            // the last page; an empty page list leaves the index 0.
            String strBufRemoteChapterID = UPreferences.getString(this, getString(R.string.pref_book_chapter) + strBookID);
            
            if(UUtil.getInteger(strChapterID) == UUtil.getInteger(strBufRemoteChapterID)) {
                nCurPageIndex = UPreferences.getInt(this, getString(R.string.pref_book_page) + strBookID);
            } else {
                nCurPageIndex = 0;
            }

            if (mBookData.mPageDataList.size() > 0) {
                if(mBookData.mPageDataList.size() <= nCurPageIndex)
                    nCurPageIndex = mBookData.mPageDataList.size() - 1;

                mCurrentPage = mBookData.mPageDataList.get(nCurPageIndex);
            } else
                nCurPageIndex = mBookData.mPageDataList.size();

            nPageMode = PAGE_TALK;

            // A resumed index on the last page, or an empty page list (0 + 1 >= 0), goes to
            // endChapter instead of setDisplay, so setDisplay is not reached with no pages.
            boolean isShowEndding = nNPCMsgIndex < EPISODE_END_INDEX && nCurPageIndex + 1 >= mBookData.mPageDataList.size();

            if (isShowEndding) {
                endChapter();
            } else
                setDisplay();
        }
    }

    /**
     * Task 72 returns the current ad point total, which onHttpResult applies with setAdPoint.
     */
    protected void sendADPoint() {
        HttpMultiTask mHttpTask = new HttpMultiTask(this, 72);
        mHttpTask.setOnHttpTaskResultListener(this);
        mHttpTask.execute(getString(R.string.url_ad_point), new HttpProtocol().getDeviceId(this));
    }

    private void sendAd() {
        UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_AD", "광고", "네이티브_뷰어");

        Long curTime = System.currentTimeMillis();

        // strOption is "Y" when more than 5 hours (18,000,000 ms) have passed since the time
        // stored under pref_ad_on_time.
        String strOption = UPreferences.getLong(this, UUtil.getString(this, R.string.pref_ad_on_time)) + (1000 * 60 * 60 * 5) < curTime ? "Y" : "N";

        HttpMultiTask mHttpTask = new HttpMultiTask(this, 73);
        mHttpTask.setOnHttpTaskResultListener(this);
        mHttpTask.execute(getString(R.string.url_reg_ad_viewer_ep), new HttpProtocol().getRegAdNative(this, mNativeAdControl.getHeadLine(), mNativeAdControl.getCalltoAction(), strOption));
    }

    private void sendAdFull() {
        UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_AD", "광고", "뷰어전면");

        HttpMultiTask mHttpTask = new HttpMultiTask(this, 71);
        mHttpTask.setOnHttpTaskResultListener(this);
        mHttpTask.execute(getString(R.string.url_reg_ad_viewer_full), new HttpProtocol().getRegAdViewerFull(this, isAdLeftApplication));
    }

    /**
     * The id is stored first because onClick(UDialog, int) reads nDialogType to act on the button.
     * Dialogs shown here are non-cancelable and share the notice title.
     */
    private void showUDialog(int nDialogType) {
        this.nDialogType = nDialogType;

        switch (this.nDialogType) {
            case DIALOG_TIMEOUT:
                mUDialog.setText(getString(R.string.dialog_timeout));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;

            case DIALOG_DATA_ERROR:
            case DIALOG_LOADDATA_ERROR:
                mUDialog.setText(getString(R.string.dialog_data_load_error));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;

            case DIALOG_DISCONNECT:
            case DIALOG_DISCONNECT_ERROR:
                mUDialog.setText(getString(R.string.dialog_disconnect));

                if(this.nDialogType == DIALOG_DISCONNECT_ERROR)
                    mUDialog.setButton(getString(R.string.dialog_btn_close));
                else
                    mUDialog.setButton(getString(R.string.dialog_btn_ok));

                break;

            case DIALOG_END_CHAPTER:
                mUDialog.setText(getString(R.string.dialog_end_episode_next));
                mUDialog.setButton(getString(R.string.dialog_btn_out), getString(R.string.dialog_btn_next_episode), getString(R.string.dialog_btn_auto_play));
                break;

            case DIALOG_ENDDING:
                mUDialog.setText(getString(R.string.dialog_endding));
                mUDialog.setButton(getString(R.string.dialog_btn_out));
                break;

            case DIALOG_END_NOCHAPTER:
                mUDialog.setText(getString(R.string.dialog_end_noepisode));
                mUDialog.setButton(getString(R.string.dialog_btn_out));
                break;

            case DIALOG_SMS_SEND:
                mUDialog.setText(getString(R.string.dialog_sms_send, strCterName));
                mUDialog.setButton(getString(R.string.dialog_btn_sms_tiresome), getString(R.string.dialog_btn_sms_send));
                break;

            case DIALOG_SMS_SEND_REPLY:
            case DIALOG_SMS_RECEIVE:
                mUDialog.setText(getString(R.string.dialog_sms_receive, strCterName));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;

            case DIALOG_COIN_TEL_SHORTAGE:
                mUDialog.setText(getString(R.string.dialog_tel_shortage));
                mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.btn_buy_popup));
                break;
                
            case DIALOG_COIN_EPISODE_SHORTAGE:
                mUDialog.setText(getString(R.string.dialog_episode_shortage));
                mUDialog.setButton(getString(R.string.dialog_btn_close), getString(R.string.btn_buy_popup));
                break;
                
            case DIALOG_COIN_CONTINUE_SHORTAGE:
                mUDialog.setText(getString(R.string.dialog_continue_shortage));
                mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.btn_buy_popup));
                break;

            case DIALOG_LOW_POINT:
                mUDialog.setText(getString(R.string.dialog_low_point, strCterName));
                mUDialog.setButton(getString(R.string.dialog_btn_end), getString(R.string.dialog_btn_continue));
                break;
            case DIALOG_SERVICE_STOP:

                break;
        }

        mUDialog.setCancel(false);

        mUDialog.setTitle(getString(R.string.dialog_noti));
        mUDialog.showDialog();
    }

    /**
     * Shows the server's text; its single button closes the screen through the DIALOG_SERVICE_STOP
     * case of onClick.
     */
    private void showStopService(String mag) {
        nDialogType = DIALOG_SERVICE_STOP;

        mUDialog.setTitle(getString(R.string.dialog_noti));
        mUDialog.setText(mag);
        mUDialog.setButton(getString(R.string.dialog_btn_ok));
        mUDialog.setCancel(false);
        mUDialog.showDialog();
    }

    /**
     * Draws one line. In PAGE_TALK it is the page at nCurPageIndex; in PAGE_CHOICE it is reply
     * nReplyCount of the chosen option, or, when there is no event or the option has no replies,
     * the next page with the mode back to PAGE_TALK. The local mCurrentPage shadows the field, so
     * in reply mode the field keeps the event's page. It then resets typing, starts auto-play,
     * plays background music and lays out the four image layers.
     */
    private void setDisplay() {
        PageData mCurrentPage = null;

        nAutoCount = 0;
        nNPCMsgIndex = 0;
        iv_touch.setVisibility(View.GONE);

        if(nPageMode == PAGE_TALK) {
            mCurrentPage = mBookData.mPageDataList.get(nCurPageIndex);

            this.mCurrentPage = mCurrentPage;
        } else {
            boolean isNoReply = mEventData == null || mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.size() == 0;

            if(isNoReply) {
                nPageMode = PAGE_TALK;

                nCurPageIndex++;
                mCurrentPage = mBookData.mPageDataList.get(nCurPageIndex);

                this.mCurrentPage = mCurrentPage;
            } else {
                mCurrentPage = mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.get(nReplyCount);
                mCurrentReply = mCurrentPage;
            }
        }

        // Text mode 1 sets the reveal index to the full length so the first typing tick shows the
        // whole line.
        if(nTextIndex == 1)
            nNPCMsgIndex = mCurrentPage.strScript.length();

        // The progress bar's maximum is the text log's entry count minus one and its value the
        // page index.
        if(mTextListAdapter != null) {
            pb_play_loading.setMax(mTextListAdapter.getCount() - 1);
            pb_play_loading.setProgress(nCurPageIndex);
        }

        if(nAutoIndex > -1) {
            strScript = mCurrentPage.strScript;
            autoPlay(-1);
        }

        if (!TextUtils.isEmpty(mCurrentPage.strBgm) && mBgmPlayer != null && UPreferences.getBoolean(this, getString(R.string.pref_option_bg_sound), true)) {
            if (UDefine.isSharedFile(mCurrentPage.strBgm))
                mBgmPlayer.play(UDefine.SHARED_PATH(this) + mCurrentPage.strBgm, true);
            else
                mBgmPlayer.play(UDefine.RES_PATH(this, strBookID) + mCurrentPage.strBgm, true);
        }

        // A name without a dot counts as no image: the layer is hidden and its tag cleared so a
        // later real name loads again.
        int bgImageIndex = mCurrentPage.strBg.indexOf(".");

        if (bgImageIndex > -1) {
            if (UDefine.isSharedFile(mCurrentPage.strBg))
                setImageData(lay_bg, iv_bg, UDefine.SHARED_PATH(this), mCurrentPage.strBg);
            else
                setImageData(lay_bg, iv_bg, UDefine.RES_PATH(this, strBookID), mCurrentPage.strBg);

            // Fade-in happens only when the background differs from the last one drawn and is not
            // empty; consecutive pages on the same file fade in once.
            if (strBufBg.equals(mCurrentPage.strBg))
                mCurrentPage.isBgFadeIn = false;
            else
                mCurrentPage.isBgFadeIn = !TextUtils.isEmpty(mCurrentPage.strBg);
        } else {
            iv_bg.setVisibility(View.INVISIBLE);
            lay_bg.setTag("");
        }

        strBufBg = mCurrentPage.strBg;

        if(mCurrentPage.isBgFadeIn)
            iv_bg.startAnimation(ani_fade_in);

        int pageCterImageIndex = mCurrentPage.strCter.indexOf(".");
        if (pageCterImageIndex > -1) {
            if (UDefine.isSharedFile(mCurrentPage.strCter))
                setImageData(lay_cter, iv_cter, UDefine.SHARED_PATH(this), mCurrentPage.strCter);
            else
                setImageData(lay_cter, iv_cter, UDefine.RES_PATH(this, strBookID), mCurrentPage.strCter);
        } else {
            iv_cter.setVisibility(View.INVISIBLE);
            lay_cter.setTag("");
        }

        int pageExtraImageIndex = mCurrentPage.strExtra.indexOf(".");

        if (pageExtraImageIndex > -1) {
            if (UDefine.isSharedFile(mCurrentPage.strExtra))
                setImageData(lay_extra, iv_extra, UDefine.SHARED_PATH(this), mCurrentPage.strExtra);
            else
                setImageData(lay_extra, iv_extra, UDefine.RES_PATH(this, strBookID), mCurrentPage.strExtra);
        } else {
            iv_extra.setVisibility(View.INVISIBLE);
            lay_extra.setTag("");
        }

        int pageEffectIndex = mCurrentPage.strEff.indexOf(".");
        if (pageEffectIndex > -1) {
            if (UDefine.isSharedFile(mCurrentPage.strEff))
                setImageData(lay_eff, iv_eff, UDefine.SHARED_PATH(this), mCurrentPage.strEff);
            else
                setImageData(lay_eff, iv_eff, UDefine.RES_PATH(this, strBookID), mCurrentPage.strEff);
        } else {
            iv_eff.setVisibility(View.INVISIBLE);
            lay_eff.setTag("");
        }

        String cterImage = "", extraImage = "", effImage = "";
        int nCterPos = -1, nExtraPos = -1;

        if (nPageMode == PAGE_TALK) {
            cterImage = mCurrentPage.strCter;
            extraImage = mCurrentPage.strExtra;
            effImage = mCurrentPage.strEff;

            nCterPos = mCurrentPage.nCterPos;
            nExtraPos = mCurrentPage.nExtraPos;
        } else if (nPageMode == PAGE_CHOICE) {
            cterImage = mCurrentReply.strCter;
            extraImage = mCurrentReply.strExtra;
            effImage = mCurrentReply.strEff;

            nCterPos = mCurrentReply.nCterPos;
            nExtraPos = mCurrentReply.nExtraPos;
        }

        // During a background fade the character, extra and effect layers stay hidden and the
        // fade_in end calls displayNPC to show them; otherwise layers without a file are hidden
        // now and displayNPC shows the rest.
        if (mCurrentPage.isBgFadeIn) {
            lay_cter.setVisibility(View.INVISIBLE);
            lay_extra.setVisibility(View.INVISIBLE);
            iv_eff.setVisibility(View.INVISIBLE);
        } else {
            if (cterImage.indexOf(".") < 0)
                lay_cter.setVisibility(View.INVISIBLE);

            if (extraImage.indexOf(".") < 0)
                lay_extra.setVisibility(View.INVISIBLE);

            if (effImage.indexOf(".") < 0)
                iv_eff.setVisibility(View.INVISIBLE);
        }

        // Position placeholders: 1 keeps the right placeholder laid out but INVISIBLE and 2 the
        // left one; 0 or any other value leaves both GONE.
        iv_cter_left.setVisibility(View.GONE);
        iv_cter_right.setVisibility(View.GONE);

        if (nCterPos == 1) {
            iv_cter_right.setVisibility(View.INVISIBLE);
        } else if (nCterPos == 2) {
            iv_cter_left.setVisibility(View.INVISIBLE);
        }

        iv_extra_left.setVisibility(View.GONE);
        iv_extra_right.setVisibility(View.GONE);

        if (nExtraPos == 1) {
            iv_extra_right.setVisibility(View.INVISIBLE);
        } else if (nExtraPos == 2) {
            iv_extra_left.setVisibility(View.INVISIBLE);
        }

        if (TextUtils.isEmpty(mCurrentPage.strName))
            tv_name.setVisibility(View.GONE);
        else {
            tv_name.setVisibility(View.VISIBLE);
            String setName = "";

            // With the nickname option on, the speaker names "나", strYouName_0 and strYouName_1
            // show the stored nickname when one is set.
            if(isNickName && (mCurrentPage.strName.equals("나") || mCurrentPage.strName.equals(strYouName_0) || mCurrentPage.strName.equals(strYouName_1)))
                setName = TextUtils.isEmpty(strNickName) ? mCurrentPage.strName : strNickName;
            else
                setName = mCurrentPage.strName;

            tv_name.setText(setName);
        }

        if (!TextUtils.isEmpty(mCurrentPage.strScript)) {
            // The replacement is written back into the page, so the BookData script keeps the
            // nickname for later draws and for the text log.
            if(isNickName && !TextUtils.isEmpty(strNickName)) {
                if(!TextUtils.isEmpty(strYouName_0))
                    mCurrentPage.strScript = mCurrentPage.strScript.replace(strYouName_0, strNickName);

                if(!TextUtils.isEmpty(strYouName_1))
                    mCurrentPage.strScript = mCurrentPage.strScript.replace(strYouName_1, strNickName);
            }

            tv_msg.setText(mCurrentPage.strScript);

            // The whole line is set in transparent colour so the text box takes its final size at
            // once; nextNPCText then makes characters visible from the start.
            String strDestnation = mCurrentPage.strScript;
            int nColor = Color.TRANSPARENT;

            SpannableStringBuilder ssb = new SpannableStringBuilder(strDestnation);
            ssb.setSpan(new ForegroundColorSpan(nColor), 0, strDestnation.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            tv_msg.setText(ssb);
        }

        lay_msg.setVisibility(View.GONE);

        if (!mCurrentPage.isBgFadeIn)
            displayNPC();

        // nVib is passed as the vibration length in milliseconds, and only when pref_option_vib is
        // set.
        if (mCurrentPage.nVib > 0 && UPreferences.getBoolean(this, getString(R.string.pref_option_vib)))
            playVibrator(mCurrentPage.nVib);
    }

    /**
     * Shows the layers that name a file, opens the message box, starts typing with callNextText
     * and plays the line's sound once if effect sound is on. It runs directly from setDisplay or
     * after the background fade-in ends.
     */
    private void displayNPC() {
        String cterImage = "", extraImage = "", effImage = "";

        if(nPageMode == PAGE_TALK) {
            cterImage = mCurrentPage.strCter;
            extraImage = mCurrentPage.strExtra;
            effImage = mCurrentPage.strEff;
        } else if(nPageMode == PAGE_CHOICE) {
            cterImage = mCurrentReply.strCter;
            extraImage = mCurrentReply.strExtra;
            effImage = mCurrentReply.strEff;
        }

        if (effImage.indexOf(".") > -1)
            iv_eff.setVisibility(View.VISIBLE);

        if (extraImage.indexOf(".") > -1)
            lay_extra.setVisibility(View.VISIBLE);

        if (cterImage.indexOf(".") > -1)
            lay_cter.setVisibility(View.VISIBLE);

        lay_msg.setVisibility(View.VISIBLE);
        iv_touch.setVisibility(View.GONE);

        // The first typing tick comes TEXT_TIME ms after the box appears.
        m_autoText.postDelayed(callNextText, TEXT_TIME);

        String soundName = "";
        String strSetName = "";

        if(nPageMode == PAGE_TALK) {
            soundName = mCurrentPage.strSound;
            strSetName = mCurrentPage.strName;
        } else if(nPageMode == PAGE_CHOICE) {
            soundName = mCurrentReply.strSound;
            strSetName = mCurrentReply.strName;
        }

        if (TextUtils.isEmpty(strSetName))
            lay_name.setVisibility(View.GONE);
        else
            lay_name.setVisibility(View.VISIBLE);

        if(!TextUtils.isEmpty(soundName)) {
            if(mSoundPlayer != null) {
                mSoundPlayer.stop();

                if(UPreferences.getBoolean(this, getString(R.string.pref_option_effect_sound), true)) {
                    if (UDefine.isSharedFile(soundName))
                        mSoundPlayer.play(UDefine.SHARED_PATH(this) + soundName, false);
                    else
                        mSoundPlayer.play(UDefine.RES_PATH(this, strBookID) + soundName, false);
                }
            }
        }
    }

    /**
     * vibrate(long) takes milliseconds, so the value given is a duration.
     */
    private void playVibrator(int nVibType) {
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(nVibType);
    }

    /**
     * Typing tick: records how late it ran, then reveals more text; nRefreshTime is the gap
     * between this tick and the previous one.
     */
    Runnable callNextText = new Runnable() {

        @Override
        public void run() {
            if(lautoTime > 0) {
                nRefreshTime = (int) (System.currentTimeMillis() - lautoTime);
            }

            lautoTime = System.currentTimeMillis();
            nextNPCText();
        }
    };

    /**
     * Reveals nNPCMsgIndex characters by colouring the rest transparent and re-posts itself every
     * TEXT_TIME ms. At 30 ms per tick and one character each, a 33-character line takes about one
     * second; ticks more than 50 ms apart step two characters. When the whole line shows, the
     * touch indicator appears, which lets viewerClick advance.
     */
    private void nextNPCText() {
        if(nCurPageIndex > 2) {
            if (TextUtils.isEmpty(mBookData.strNextChapterID))
                iv_skip.setVisibility(View.GONE);
            else
                iv_skip.setVisibility(View.VISIBLE);
        }

        // Clamps an index past the last page before the script is read.
        if(mBookData.mPageDataList.size() - 1 < nCurPageIndex) {
            nCurPageIndex = mBookData.mPageDataList.size() - 1;
        }

        // With typing off, setDisplay already set the index to the full length, so this first tick
        // finishes the line.
        nNPCMsgIndex += nRefreshTime > 50 ? TEXT_COUNT_LOW : TEXT_COUNT;

        if(nPageMode == PAGE_TALK)
            strScript = mCurrentPage.strScript;
        else if(nPageMode == PAGE_CHOICE)
            strScript = mCurrentReply.strScript;

        if (strScript.length() > nNPCMsgIndex) {
            int nColor = Color.TRANSPARENT;
            SpannableStringBuilder ssb = new SpannableStringBuilder(strScript);
            ssb.setSpan(new ForegroundColorSpan(nColor), nNPCMsgIndex, strScript.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            tv_msg.setText(ssb);

            if(!isFinishing())
                m_autoText.postDelayed(callNextText, TEXT_TIME);
        } else {
            lautoTime = 0;
            tv_msg.setText(strScript);
            m_autoText.removeCallbacks(callNextText);
            iv_touch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Advances to the next talk page; at the end of the list it stays on the last page and draws
     * nothing, leaving end handling to nextScript.
     */
    private void loadNextPage() {
        nCurPageIndex++;

        if (nCurPageIndex >= mBookData.mPageDataList.size()) {
            nCurPageIndex = mBookData.mPageDataList.size() - 1;
            return;
        }

        nPageMode = PAGE_TALK;

        setDisplay();
    }

    /**
     * Records a name; the Hashtable drops duplicates.
     */
    private void setDownList(Hashtable<String, String> ht, String strFileName) {
        ht.put(strFileName, "ok");
    }

    /**
     * Adds the download URL for a name containing a dot when the file is missing from its folder:
     * shared files use strShardUrl and the shared path, others strDownUrl and this book's folder.
     */
    private void setDownList(Hashtable<String, String> ht, String strDownUrl, String strShardUrl, String strFileName) {
        if(TextUtils.isEmpty(strFileName))
            return;

        if(strFileName.indexOf(".") > -1) {

            if (UDefine.isSharedFile(strFileName)) {
                File mFile = new File(UDefine.SHARED_PATH(this), strFileName);

                if (!mFile.exists()) {
                    ht.put(strShardUrl + strFileName, "down");
                }
            } else {
                File mFile = new File(UDefine.RES_PATH(this, strBookID), strFileName);

                if (!mFile.exists()) {
                    ht.put(strDownUrl + strFileName, "down");
                }
            }
        }
    }

    /**
     * Marks the chapter ended for this book and raises the global episode count once per
     * readChapter by comparing with the value read there. With a next chapter the auto option
     * moves on directly and otherwise DIALOG_END_CHAPTER asks; without one, the isEndding extra
     * picks the ending dialog over the no-more-chapter one.
     */
    private void endChapter() {
        if (!UPreferences.getBoolean(this, getString(R.string.pref_book_chapter_end) + strBookID, false))
            UPreferences.setBoolean(this, getString(R.string.pref_book_chapter_end) + strBookID, true);

        if(nViewEpisodeCount == UPreferences.getInt(this, getString(R.string.pref_episode_count)))
            UPreferences.setInt(this, getString(R.string.pref_episode_count), nViewEpisodeCount + 1);

        if(!TextUtils.isEmpty(mBookData.strNextChapterID)) {
            if(UPreferences.getBoolean(this, getString(R.string.pref_option_auto))) {
                nextChapter();
            } else
                showUDialog(DIALOG_END_CHAPTER);
        } else {
            if(isEndding)
                showUDialog(DIALOG_ENDDING);
            else
                showUDialog(DIALOG_END_NOCHAPTER);
        }
    }

    /**
     * Logs the gauge for the finished chapter before loadChapterData switches strChapterID;
     * saveData after it stores the new chapter at page 0 while the episode request sent by
     * loadChapterData is still pending.
     */
    private void nextChapter() {
        if (!TextUtils.isEmpty(mBookData.strNextChapterID)) {
            saveGauge();

            pb_play_loading.setProgress(0);

            iv_bg.setVisibility(View.INVISIBLE);
            lay_cter.setVisibility(View.INVISIBLE);
            lay_extra.setVisibility(View.INVISIBLE);
            iv_eff.setVisibility(View.INVISIBLE);

            if(mNativeAdControl != null)
                mNativeAdControl.nextAdShow();

            loadChapterData(mBookData.strNextChapterID, false);

            UPreferences.setBoolean(this, getString(R.string.pref_book_chapter_end) + strBookID, false);
            UPreferences.setInt(this, getString(R.string.pref_book_endchapter_day) + strBookID, 0);
            UPreferences.setInt(this, getString(R.string.pref_book_endchapter_time) + strBookID, 0);

            nCurPageIndex = 0;

            saveData();
        }
    }

    private void setSMS() {
        if(smsPosition > -1) {
            if(UDefine.SMS_LIST_DATA.get(smsPosition).isNew) {
                iv_sms.setImageResource(R.drawable.icon_viewer_sms_new);
            } else {
                iv_sms.setImageResource(R.drawable.icon_viewer_sms);
            }
        }
    }

    /**
     * Advances after a finished line. In PAGE_TALK it ends the chapter on the last page, opens the
     * page's event or loads the next page: type 4 plays option 0's replies, 5 and 6 raise SMS
     * dialogs, 8 opens the phone screen as request 500, and other types show the choice buttons.
     * In PAGE_CHOICE it steps through replies and picks what follows from the event type.
     */
    private void nextScript() {

        if (nPageMode == PAGE_TALK) {

            if (nCurPageIndex + 1 == mBookData.mPageDataList.size()) {
                endChapter();
            } else if (mBookData.mPageDataList.size() <= nCurPageIndex) {
                return;
            } else {
                if (mBookData.mPageDataList.get(nCurPageIndex).mEventData != null) {
                    if(mBookData.mPageDataList.get(nCurPageIndex).mEventData.mChoiceDataList.size() > 0) {
                        nPageMode = PAGE_CHOICE;
                        nReplyCount = 0;
                    }
                }

                if (nPageMode == PAGE_CHOICE) {
                    iv_touch.setVisibility(View.GONE);

                    // mEventData comes from the current talk page and stays set while its replies
                    // play.
                    mEventData = mCurrentPage.mEventData;
                    if (mEventData == null) {
                        return;
                    }

                    ArrayList<ChoiceData> mChoiceDataList = mEventData.mChoiceDataList;

                    if (mEventData.nType == 4) {
                        nReplyCount = 0;
                        nChoiceIndex = 0;

                        nReplyTotal = mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.size();

                        nPageMode = PAGE_CHOICE;

                        setDisplay();
                    } else if (mEventData.nType == 5) {
                        nChoiceIndex = 0;
                        showUDialog(DIALOG_SMS_SEND);
                    } else if (mEventData.nType == 6) {
                        nChoiceIndex = 0;
                        showUDialog(DIALOG_SMS_RECEIVE);
                        playVibrator(1000);
                    } else if(mEventData.nType == 8) {
                        nChoiceIndex = 0;
                        nPageMode = PAGE_CHOICE;

                        strTelSoundUrl = mEventData.mChoiceDataList.get(nChoiceIndex).strSound;

                        startTelActivity(500);
                    } else {
                        lay_msg.setVisibility(View.GONE);
                        lay_choice.setVisibility(View.VISIBLE);

                        lay_choice_vertical.setVisibility(View.GONE);
                        lay_choice_horizontal.setVisibility(View.GONE);

                        // More than two options use the five vertical buttons, otherwise the two
                        // horizontal ones; buttons beyond the option count are hidden.
                        if (mChoiceDataList.size() > 2) {
                            lay_choice_vertical.setVisibility(View.VISIBLE);

                            for (int i = 0; i < bt_choice_vertical.length; i++) {
                                if (i < mChoiceDataList.size()) {
                                    bt_choice_vertical[i].setVisibility(View.VISIBLE);
                                    bt_choice_vertical[i].setText(mChoiceDataList.get(i).strScript);
                                } else {
                                    bt_choice_vertical[i].setVisibility(View.GONE);
                                }
                            }
                        } else {
                            lay_choice_horizontal.setVisibility(View.VISIBLE);

                            for (int i = 0; i < bt_choice_horizontal.length; i++) {
                                if (i < mChoiceDataList.size()) {
                                    bt_choice_horizontal[i].setVisibility(View.VISIBLE);
                                    bt_choice_horizontal[i].setText(mChoiceDataList.get(i).strScript);
                                } else {
                                    bt_choice_horizontal[i].setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } else {
                    loadNextPage();
                }
            }
        } else if (nPageMode == PAGE_CHOICE) {
            // The increment steps through replies in order; types 4 and 5 replace it with a random
            // index.
            nReplyCount++;

            int nNextType = NEXT_PAGE_CHOICE;

            // Types 4 and 5 show random replies until the tap count reaches nSelectCount. Example
            // with nSelectCount 3: taps one and two show random replies, the third loads the next
            // page (type 4) or raises the SMS reply dialog (type 5).
            if (mEventData.nType == 4) {
                nTouchCount++;

                if (nTouchCount == mEventData.nSelectCount) {
                    nTouchCount = 0;
                    nNextType = NEXT_LOAD_PAGE;
                } else {
                    nReplyCount = UUtil.getRand(nReplyTotal);
                    nNextType = NEXT_PAGE_CHOICE;
                }
            } else if (mEventData.nType == 5) {
                nTouchCount++;

                if(nTouchCount == mEventData.nSelectCount) {
                    nTouchCount = 0;
                    nNextType = NEXT_SMS_RECEIVE;
                } else {
                    nReplyCount = UUtil.getRand(nReplyTotal);
                    nNextType = NEXT_PAGE_CHOICE;
                }
            } else {
                // Once every reply of the option has shown, type 2 moves on only if nChoiceIndex
                // equals the event's nIndex and otherwise returns to the question page; type 3
                // also needs that option picked nSelectCount times; other types move on.
                if (nReplyTotal <= nReplyCount) {
                    if (mEventData.nType == 2) {

                        if (nChoiceIndex == mEventData.nIndex) {
                            nNextType = NEXT_LOAD_PAGE;
                        } else {
                            nNextType = NEXT_PAGE_TALK;
                        }
                    } else if (mEventData.nType == 3) {

                        if (nChoiceIndex == mEventData.nIndex) {
                            nTouchCount++;

                            if (nTouchCount == mEventData.nSelectCount) {
                                nTouchCount = 0;
                                nNextType = NEXT_LOAD_PAGE;
                            } else {
                                nNextType = NEXT_PAGE_TALK;
                            }
                        } else {
                            nNextType = NEXT_PAGE_TALK;
                        }
                    } else
                        nNextType = NEXT_LOAD_PAGE;
                }
            }

            // NEXT_PAGE_TALK redraws the same nCurPageIndex, so the next tap reaches nextScript on
            // the event page and shows the choices again.
            switch (nNextType) {
                case NEXT_LOAD_PAGE:
                    loadNextPage();
                    break;
                case NEXT_PAGE_TALK:
                    nPageMode = PAGE_TALK;
                    setDisplay();
                    break;
                case NEXT_PAGE_CHOICE:
                    nPageMode = PAGE_CHOICE;
                    setDisplay();
                    break;
                case NEXT_SMS_RECEIVE:
                    showUDialog(DIALOG_SMS_SEND_REPLY);
                    playVibrator(1000);
                    break;
            }
        }

        // Clears the fade guard set in viewerClick now that the step after the fade has run.
        isFadeOut = false;
    }

    /**
     * The type is kept in strSendConsume for the task 12 reply and onResume; the server receives
     * book, chapter and page index.
     */
    protected void sendCoinConsume(String strType) {
        strSendConsume = strType;

        HttpMultiTask mHttpTask = new HttpMultiTask(this, 12);
        mHttpTask.setOnHttpTaskResultListener(this);
        mHttpTask.execute(getString(R.string.url_coin_consume), new HttpProtocol().getCoinConsume(this, strBookID, strChapterID, "" + nCurPageIndex, strType));
    }

    /**
     * Clears the new-message mark and strSendConsume, so onResume does not run the continue branch
     * on return. Request codes 100 and 300 send option 0's text as the reply; 200 resends the text
     * kept from the previous call.
     */
    private void startSmsActivity(int nRequestCode) {
        if(smsPosition > -1) {
            UDefine.SMS_LIST_DATA.get(smsPosition).isNew = false;

            setSMS();
        }

        strSendConsume = "";

        if(nRequestCode != 200)
            strSmsReply = mEventData.mChoiceDataList.get(0).strScript;

        Intent i = new Intent(this, SmsFragmentActivity.class);
        i.putExtra(getString(R.string.extra_activity_type), nRequestCode);
        i.putExtra(getString(R.string.extra_bookid), strBookID);
        i.putExtra(getString(R.string.extra_chapterid), strChapterID);
        i.putExtra(getString(R.string.extra_cur_page), "" + nCurPageIndex);
        i.putExtra(getString(R.string.extra_cter_name), strCterName);
        i.putExtra(getString(R.string.extra_sms_reply), strSmsReply);
        i.putExtra(getString(R.string.extra_sms_type), SmsFragmentActivity.SMS_EPISODE);
        startActivityForResult(i, nRequestCode);
    }

    /**
     * The sound URL is passed once and then cleared.
     */
    private void startTelActivity(int nRequestCode) {
        Intent i = new Intent(this, TelFragmentActivity.class);
        i.putExtra(getString(R.string.extra_activity_type), nRequestCode);
        i.putExtra(getString(R.string.extra_bookid), strBookID);
        i.putExtra(getString(R.string.extra_chapterid), strChapterID);
        i.putExtra(getString(R.string.extra_cur_page), "" + nCurPageIndex);
        i.putExtra(getString(R.string.extra_cter_name), strCterName);
        i.putExtra(getString(R.string.extra_sound_url), strTelSoundUrl);
        strTelSoundUrl = "";
        startActivityForResult(i, nRequestCode);
    }

    private void startAuthActivity() {
        Intent i = new Intent(this, WebFragmentActivity.class);
        i.putExtra(getString(R.string.extra_start_url), getString(R.string.url_auth) + "?bid=" + strBookID);
        i.putExtra(getString(R.string.extra_auth_activity), true);
        startActivityForResult(i, 1100);
        overridePendingTransition(R.anim.ani_popup_in, 0);
    }

    /**
     * Example: 640 points shows "640/1000" with the bar at 640; 1000 or more fills the bar and
     * swaps the counter for the gift icon.
     */
    private void setAdPoint(int nPoint) {
        nAdPoint = nPoint;

        tv_ad_point.setText(nAdPoint + "/1000");

        if(nAdPoint >= 1000) {
            pb_guage.setProgress(1000);

            tv_ad_point.setVisibility(View.INVISIBLE);
            lay_ad_point.setVisibility(View.INVISIBLE);
            iv_gift.setVisibility(View.VISIBLE);
        } else {
            pb_guage.setProgress(nAdPoint);

            tv_ad_point.setVisibility(View.VISIBLE);
            lay_ad_point.setVisibility(View.VISIBLE);
            iv_gift.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A tap while the line is still typing jumps to its end by setting nNPCMsgIndex to its length,
     * so the next typing tick shows it whole. A tap on a finished line checks whether the
     * character leaves on the next line; if a shown character or extra layer must go, they fade
     * out and the fade_out end calls nextScript, otherwise nextScript runs at once. isFadeOut
     * ignores taps during the fade.
     */
    public void viewerClick() {
        if(isFadeOut)
            return;

        if (iv_touch.getVisibility() == View.VISIBLE && pb_loading.getVisibility() == View.GONE) {
            if (nPageMode == PAGE_TALK) {

                // In talk mode the next item is the next page, checked only when this page has no
                // event; in reply mode it is the next reply, or the next page after the last
                // reply.
                if(!TextUtils.isEmpty(mCurrentPage.strCter) && mBookData.mPageDataList.size() > (nCurPageIndex + 1) && mCurrentPage.mEventData == null) {
                    isFadeOut = TextUtils.isEmpty(mBookData.mPageDataList.get(nCurPageIndex + 1).strCter);
                }

            } else {

                if(!TextUtils.isEmpty(mCurrentReply.strCter)) {

                    if(mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.size() > nReplyCount + 1) {
                        isFadeOut = TextUtils.isEmpty(mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.get(nReplyCount + 1).strCter);
                    } else if(mBookData.mPageDataList.size() > nCurPageIndex + 1) {
                        isFadeOut = TextUtils.isEmpty(mBookData.mPageDataList.get(nCurPageIndex + 1).strCter);
                    }
                }
            }

            // Fading applies only when the character or extra layer is actually shown.
            if(isFadeOut && lay_cter.getVisibility() != View.VISIBLE && lay_extra.getVisibility() != View.VISIBLE)
                isFadeOut = false;

            if(isFadeOut) {
                if (lay_cter.getVisibility() == View.VISIBLE) {
                    iv_cter.startAnimation(ani_fade_out);
                }

                if (lay_extra.getVisibility() == View.VISIBLE) {
                    iv_extra.startAnimation(ani_fade_out);
                }
            } else {
                m_autoPlay.removeCallbacks(callNextPlay);

                nextScript();
            }
        } else {
            String strDestnation = "";

            if (nPageMode == PAGE_TALK) {
                if (mCurrentPage == null) return;
                strDestnation = mCurrentPage.strScript;
            } else if (nPageMode == PAGE_CHOICE) {
                if (mCurrentReply == null) return;
                strDestnation = mCurrentReply.strScript;
            }

            nNPCMsgIndex = strDestnation.length();

            iv_touch.setVisibility(View.GONE);

            if(touchAnimation != null && touchAnimation.isRunning())
                touchAnimation.stop();
        }
    }

    /**
     * Records the option's reply count and enters reply mode. For event type 7 the option at the
     * event's nIndex is a paid phone call: a phone-type coin consume runs first, its reply opens
     * the call screen as request 400, and that result draws the replies.
     */
    private void onChoiceClick() {
        nReplyTotal = mEventData.mChoiceDataList.get(nChoiceIndex).mReplyDataList.size();

        lay_choice.setVisibility(View.GONE);
        nPageMode = PAGE_CHOICE;

        if(mEventData.nType == 7) {
            if(mEventData.nIndex == nChoiceIndex) {
                strTelSoundUrl = mEventData.mChoiceDataList.get(nChoiceIndex).strSound;
                sendCoinConsume(getString(R.string.coin_type_tel));
            } else {
                setDisplay();
            }
        } else {
            setDisplay();
        }
    }

    /**
     * Choice buttons carry their option index as a string tag.
     */
    public void onChoiceClicked(View view) {
        lay_choice.setVisibility(View.GONE);
        nChoiceIndex = Integer.parseInt((String) view.getTag());
        onChoiceClick();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.lay_viewer:
                // Taps on the story area are ignored while paused.
                if(!isPause)
                    viewerClick();
                break;
            case R.id.iv_close:
                appResume();

                lay_text_list.setVisibility(View.GONE);
                break;
            case R.id.iv_play:
                if(isPause)
                    appResume();
                else
                    appPause();
                break;
            // Changing auto mode also resumes playback if paused.
            case R.id.iv_auto:
                if(isPause)
                    appResume();

                if(nAutoIndex == 0) {
                    nAutoIndex = -1;
                } else if(nAutoIndex == 1) {
                    nAutoIndex = 0;
                } else {
                    nAutoIndex = 1;
                }

                UPreferences.setInt(this, getString(R.string.pref_auto), nAutoIndex);

                setAutoDisplay();

                // If the line is already done, advance now; otherwise any pending tick is removed
                // and a nAutoCount of at least 1 lets autoPlay(0) start ticking.
                if(nAutoIndex > -1) {
                    if(iv_touch.getVisibility() == View.VISIBLE && pb_loading.getVisibility() == View.GONE) {
                        viewerClick();
                    } else {
                        m_autoPlay.removeCallbacks(callNextPlay);
                        nAutoCount = Math.max(nAutoCount, 1);
                        autoPlay(0);
                    }
                }
                break;
            case R.id.iv_txt_option:
                if(nTextIndex == 0) {
                    nTextIndex = 1;
                } else {
                    nTextIndex = 0;
                }

                UPreferences.setInt(this, getString(R.string.pref_text), nTextIndex);

                setTextDisplay();
                break;
            // Skip resumes, logs the gauge and loads the next chapter from page 0; without a next
            // chapter only the first steps run.
            case R.id.iv_skip:
                appResume();
                saveGauge();

                m_autoPlay.removeCallbacks(callNextPlay);

                if(!TextUtils.isEmpty(mBookData.strNextChapterID))
                    loadChapterData(mBookData.strNextChapterID, false);
                break;
            case R.id.iv_option:
                startActivity(new Intent(this, OptionActivity.class));
                break;
            // Opening the log pauses playback; closing it with iv_close, back or finish resumes.
            case R.id.iv_text_view:
                appPause();

                setTextList();

                lay_text_list.setVisibility(View.VISIBLE);
                showToast(R.string.toast_vip);
                break;
            // Opens the chat screen with chapter and page "0", outside the story flow, without
            // waiting for a result.
            case R.id.iv_sms:
                if(smsPosition > -1 && UDefine.SMS_LIST_DATA != null) {
                    UDefine.SMS_LIST_DATA.get(smsPosition).isNew = false;

                    setSMS();
                }

                Intent i = new Intent(this, SmsFragmentActivity.class);
                i.putExtra(getString(R.string.extra_activity_type), 100);
                i.putExtra(getString(R.string.extra_bookid), strBookID);
                i.putExtra(getString(R.string.extra_chapterid), "0");
                i.putExtra(getString(R.string.extra_cur_page), "0");
                i.putExtra(getString(R.string.extra_cter_name), strCterName);
                i.putExtra(getString(R.string.extra_sms_reply), "");
                i.putExtra(getString(R.string.extra_sms_use), strSms);
                i.putExtra(getString(R.string.extra_sms_type), SmsFragmentActivity.SMS_CHATTING);
                startActivity(i);
                break;
            // The gift opens the attendance popup with type 2 only once the ad points reach 1000.
            case R.id.iv_gift:
                if(nAdPoint >= 1000) {
                    Intent intent = new Intent(this, AttendPopupActivity.class);
                    intent.putExtra(getString(R.string.extra_attend_type), 2);
                    startActivity(intent);
                    overridePendingTransition(R.anim.ani_popup_in, 0);
                }
                break;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if(animation.equals(ani_point_add) || animation.equals(ani_point_sub)) {
            tv_point.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    /**
     * Animation chain: fade_in end shows the characters, left_in end waits 1 s and slides the
     * title out, fade_out end advances the script, and left_out end runs the second readChapter
     * pass. Point animations hide the point label and continue the chosen option.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if(animation.equals(ani_point_add) || animation.equals(ani_point_sub)) {
            tv_point.setVisibility(View.GONE);
            onChoiceClick();
        } else if(animation.equals(ani_fade_in)) {
            displayNPC();
        } else if(animation.equals(ani_left_in)) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    tv_title.startAnimation(ani_left_out);
                }
            }, 1000);
        } else if(animation.equals(ani_fade_out)) {
            nextScript();
        } else if(animation.equals(ani_left_out)) {
            readChapter();
        }
    }
}
