/*
 * Shows one book's detail screen: cover, character art, info, chapter list, gacha, author or
 * season list and bookmark, and routes the user on to the viewer, gacha, gallery, chat or payment
 * screens. onCreate and onNewIntent read the book from the intent, then initDisplay binds views
 * and starts HTTP tasks; every response returns through onHttpResult, which switches on the task
 * id and refills fields and views. onResume runs setResUpgrade, which either deletes outdated
 * downloaded resources through DeleteTask or goes straight to setinitData to refresh the screen
 * from mBookInfoData. Popup panels open and close through shared show and hide animations, with
 * the isInfoAny, isGachaAny and isNoticeAny flags telling onAnimationEnd which panel an animation
 * belonged to. finish is overridden so that it closes an open panel before it really ends the
 * activity.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirio.adapter.AuthorBookListAdapter;
import com.brivirio.adapter.ChapterListAdapter;
import com.brivirio.adapter.SpinnerLocaleAdapter;
import com.brivirio.data.BookInfoData;
import com.brivirio.data.ChapterData;
import com.brivirio.data.LocaleData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.MyApplication;
import com.brivirio.secretlove.R;
import com.brivirio.util.CustomBitmapPool;
import com.brivirio.util.UDefine;
import com.brivirio.util.UGoogleAnalytics;
import com.brivirio.util.UMediaPlayer;
import com.brivirio.util.Util;
import com.brivirio.view.CenterLockHorizontalScrollview;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jijon.task.DelayTask;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UFile;
import com.jijon.util.UJson;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookDetailActivity extends GoogleAnalyticsActivity implements HttpMultiTask.OnHttpTaskResultListener, Animation.AnimationListener, AdapterView.OnItemSelectedListener, UMediaPlayer.OnUMediaPlayerListener,
AdapterView.OnItemClickListener, UDialog.UDialogClickListener{
	/**
	 * Dialog kinds passed to showUDialog; the chosen value is kept in nDialogType so that onClick
	 * knows which dialog's button was pressed.
	 */
	private final int DIALOG_TIMEOUT = 1, DIALOG_DATA_ERROR = 2, DIALOG_DISCONNECT = 3, DIALOG_COIN_SHORTAGE = 4;
	/**
	 * List codes sent to the book-list request and kept in strSubListCode; LIST_SEASON selects the
	 * season title text, and any other code selects the author title.
	 */
	private final String LIST_AUTHOR = "AUTHOR_LIST", LIST_SEASON = "SEASON_DETAIL";

	private RelativeLayout lay_info;
	private RelativeLayout lay_notice;
	private LinearLayout lay_noti;
	private RelativeLayout lay_gacha, lay_gacha_help, lay_gacha_card;
	private RelativeLayout lay_authorbook;
	private LinearLayout lay_authorbooklist_item;
	private LinearLayout lay_size, lay_bottom;
	private RelativeLayout lay_listening, lay_gallery, lay_single, lay_bookmark, lay_voice_etc_link, 
	lay_gacha_link, lay_mycard, lay_sms;

	private TextView tv_title, tv_sub_title, tv_event, tv_ressize, tv_subscriber, tv_genre, tv_name, tv_age, tv_job, tv_sex, tv_coin, tv_lips;
	private TextView tv_end, tv_new, tv_up, tv_help, tv_author_noti, tv_author_noti_detail;
	private TextView tv_author_title;
	private TextView tv_review_count;
	private TextView tv_gacha_coin_1, tv_gacha_coin_10, tv_gacha_help;

	private UMediaPlayer mVoicePlayer;
	private ImageView iv_bg, iv_cter, iv_gacha_card, iv_blind, iv_authorbooks, iv_season, iv_thumb;
	private Animation ani_alpha_blind_show, ani_alpha_blind_hide, ani_hide, ani_show,  ani_right_in, ani_right_out;

	private ProgressBar pb_loading, pb_loading_data, pb_loading_author;
	private ListView lv_list;

	private BookInfoData mBookInfoData;
	private String strBookID;
	/**
	 * Author or season books loaded by task 1, minus the current book. It is emptied when the side
	 * panel finishes closing, so the next open fetches it again instead of reusing it.
	 */
	public List<BookInfoData> mList = new ArrayList<BookInfoData>();
	private AuthorBookListAdapter mAuthorBookListAdapter;

	private ArrayList<ChapterData> mChapterList;

	private Spinner sp_flag;
	private ImageView iv_bookmark, iv_play;
	private SpinnerLocaleAdapter mSpinnerFlagAdapter;

	/**
	 * Chapter id the user last read. It comes from preferences and is overwritten by the
	 * chapter-list response; a value above zero switches the play button to the resume image.
	 */
	public String strSaveChapterID;
	private ChapterListAdapter mChapterListAdapter;
	/**
	 * Re-entry guards for the info, gacha and notice panels. A flag is set when that panel's
	 * animation starts and cleared in onAnimationEnd, and it tells the shared ani_show/ani_hide
	 * callback which panel to show or hide.
	 */
	private boolean isNoticeAny, isGachaAny, isInfoAny;
	/**
	 * When true, the chapter list restores the scroll position goViewer saved instead of jumping
	 * to the resume chapter.
	 */
	private boolean isListInit;

	private UDialog mUDialog;
	/**
	 * Set when stored resources are older than the server's version. DeleteTask reads it to pick
	 * the update toast over the delete toast, then clears it.
	 */
	private boolean isResUpgrade;

	private int nDialogType;

	public RequestManager mGlide;
	private Toast mToast = null;
	private Locale locale;
	/**
	 * Language code for chapter requests and the viewer. It starts at "kr", is changed by the flag
	 * spinner, and is reapplied as the locale in every onResume.
	 */
	private String strLocaleCode = "kr";
	/**
	 * Last handled spinner position. It starts at 0, so the selection event the spinner fires for
	 * its first entry does not reload anything.
	 */
	private int nPosition = 0;

	/**
	 * Gacha card counts from the chapter-list response drive setGachaDisplay. nGauge holds the
	 * gauge preference read at launch and is written back when the server reports a heart point of
	 * zero.
	 */
	private int nGacha_total, nGacha_my, nSubscriberCnt, nGauge;
	private CenterLockHorizontalScrollview hv_authorbook;
	private boolean isFinishCall;

	/**
	 * strSub names a sub-screen to open once book info arrives and is emptied after that one
	 * attempt; strSubListCode records which list the side panel last requested.
	 */
	private String strSub = "", strSubListCode = "";
	private boolean isPreviewSoundMute;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		locale = getResources().getConfiguration().locale;

		mGlide = Glide.with(this);

		mVoicePlayer = new UMediaPlayer(this);
		mVoicePlayer.setOnUMediaPlayerListener(this);

		mUDialog = new UDialog(this, true);
		mUDialog.setUDialogClickListener(this);

		boolean isVoice = false;
		if(getIntent().getExtras() != null) {
			isListInit = getIntent().getExtras().getBoolean(getString(R.string.extra_book_detail_list), false);
			mBookInfoData = getIntent().getExtras().getParcelable(getString(R.string.extra_bookinfo));
			strBookID = getIntent().getExtras().getString(getString(R.string.extra_bookid));
			strSub = getIntent().getExtras().getString(getString(R.string.extra_book_sub));
			isPreviewSoundMute = getIntent().getExtras().getBoolean(getString(R.string.extra_preview_play), false);
			isVoice = getIntent().getExtras().getBoolean(getString(R.string.extra_voice), false);
			
			// The gauge is read under the book-specific key before validation; strBookID may still
			// be null here when only the parcel was passed.
			nGauge = UPreferences.getInt(BookDetailActivity.this, getString(R.string.pref_book_gauge)+strBookID);
			
			if(TextUtils.isEmpty(strBookID) && mBookInfoData == null) {
				// 파라미터 값 확인
				finish(); 
				return;
			}
		}

		setContentView(R.layout.activity_bookdetail);
		
		NotificationManager mNotiManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Each book's episode notification uses the book's numeric id plus UDefine.NOTI_EPISODE as
		// its notification id, so this clears only this book's notification.
		mNotiManager.cancel(UUtil.getInteger(strBookID)+UDefine.NOTI_EPISODE);   // 해당 작품의 알림 제거

		// 음성 버튼 진입 애니메이션 시작
		if(isVoice) {
			try {
				ImageView iv_cter_etc = (ImageView)findViewById(R.id.iv_voice_etc_link);
				iv_cter_etc.setImageResource(R.drawable.ani_voice_etc);
				AnimationDrawable frameAnimation = (AnimationDrawable) iv_cter_etc.getDrawable();
				if(frameAnimation != null)
					frameAnimation.start();
			} catch (Exception e) {}
			
		}

		// A true permission check ends the activity before initDisplay. lay_info therefore stays
		// null, and the overridden finish goes straight to the real finish.
		if(isCheckPremissions())
			finish();
		
		else
			initDisplay(isVoice);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		if(intent.getExtras() != null) {
			mBookInfoData = (BookInfoData)intent.getExtras().getParcelable(getString(R.string.extra_bookinfo));
			strBookID = intent.getExtras().getString(getString(R.string.extra_bookid));
			strSub = intent.getExtras().getString(getString(R.string.extra_book_sub));
			
			nGauge = UPreferences.getInt(BookDetailActivity.this, getString(R.string.pref_book_gauge)+strBookID);
			
			if(TextUtils.isEmpty(strBookID) && mBookInfoData == null) {
				// 파라미터 값 확인
				finish(); 
				return;
			}
		}
		
		if(isCheckPremissions())
			finish();
		
		else
			initDisplay();
		
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// 권한 체크
		if(!isCheckPremissions()) {
			Util.setLocale(this, strLocaleCode);
			setResUpgrade();

			// 배경 블라인드 처리
			if(iv_blind != null) {
				// Fades out the dimming layer that onPause raised, but only when no info panel is
				// open to need it.
				if(lay_info.getVisibility() == View.GONE && iv_blind.getVisibility() == View.VISIBLE) {
					iv_blind.setVisibility(View.INVISIBLE);
					iv_blind.startAnimation(ani_alpha_blind_hide);
				}
			}

			// The review count is requested on each resume so that reviews written on the review
			// screen show up on return.
			if(!TextUtils.isEmpty(strBookID))
				sendReviewCount(strBookID);
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stops the preview voice whenever the screen leaves the foreground.
		if(mVoicePlayer != null) {
			mVoicePlayer.stop();    
		}

		// 배경 블라인드 처리 
		if(iv_blind != null) {
			// Raises the blind while paused so the screen is dimmed behind whatever activity
			// appears next; onResume reverses it.
			if(lay_info.getVisibility() == View.GONE) {
				iv_blind.setVisibility(View.VISIBLE);
				iv_blind.startAnimation(ani_alpha_blind_show);
			} 
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if(mVoicePlayer != null) {
			mVoicePlayer.stop();
			mVoicePlayer.destory();
			mVoicePlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		Util.setLocale(this, locale);
		if(lay_info != null) {
			if(lay_info.getVisibility() == View.VISIBLE) {
				if(!isInfoAny) {
					isInfoAny = true;
					lay_info.startAnimation(ani_hide);
					iv_blind.startAnimation(ani_alpha_blind_hide);
				}
			} else if(lay_notice.getVisibility() == View.VISIBLE) {
				if(!isNoticeAny) {
					isNoticeAny = true;
					lay_notice.startAnimation(ani_hide);
					iv_blind.startAnimation(ani_alpha_blind_hide);
				}
			} else if(lay_gacha.getVisibility() == View.VISIBLE) {
				if(!isGachaAny) {
					isGachaAny = true;
					lay_gacha.startAnimation(ani_hide);
					iv_blind.startAnimation(ani_alpha_blind_hide);
				}
			} else if(lay_authorbook.getVisibility() == View.VISIBLE) {
				lay_authorbooklist_item.startAnimation(ani_right_out);
				iv_blind.startAnimation(ani_alpha_blind_hide);
			} else {
				Util.glideClearMemory(this);
				super.finish();
			}
		} else {
			Util.glideClearMemory(this);
			super.finish();
		}
	}

	/** 초기화 함수 */
	private void initDisplay() {
		initDisplay(false);
	}
	/**
	 * Looks up and resets every view, loads the animations, picks a background and starts the data
	 * requests. It can run again for another book, so each panel is set back to hidden here.
	 */
	private void initDisplay(boolean isVoice) {

		lay_info = (RelativeLayout)findViewById(R.id.lay_info);
		lay_info.setVisibility(View.INVISIBLE);
		lay_notice = (RelativeLayout)findViewById(R.id.lay_notice);
		lay_notice.setVisibility(View.INVISIBLE);

		lay_gacha = (RelativeLayout)findViewById(R.id.lay_gacha);
		lay_gacha.setVisibility(View.INVISIBLE);
		lay_gacha_card = (RelativeLayout)findViewById(R.id.lay_gacha_card);
		lay_gacha_help = (RelativeLayout)findViewById(R.id.lay_gacha_help);

		lay_authorbook = (RelativeLayout)findViewById(R.id.lay_authorbooklist);
		lay_authorbook.setVisibility(View.INVISIBLE);
		lay_authorbooklist_item = (LinearLayout) findViewById(R.id.lay_authorbooklist_item);
		lay_authorbooklist_item.setVisibility(View.INVISIBLE);
		tv_author_title = (TextView)findViewById(R.id.tv_author_title);

		lay_listening = (RelativeLayout)findViewById(R.id.lay_listening);
		lay_gallery = (RelativeLayout)findViewById(R.id.lay_gallery);
		lay_single = (RelativeLayout)findViewById(R.id.lay_single);

		pb_loading = (ProgressBar)findViewById(R.id.pb_loading);
		pb_loading_data = (ProgressBar)findViewById(R.id.pb_loading_data);
		
		pb_loading_author = (ProgressBar)findViewById(R.id.pb_loading_author);
		pb_loading_author.setVisibility(View.GONE);
		
		lv_list = (ListView)findViewById(R.id.lv_chapter);
		lv_list.setOnItemClickListener(this);

		tv_author_noti = (TextView) findViewById(R.id.tv_author_notice);
		tv_author_noti.setSelected(true);
		lay_noti = (LinearLayout) findViewById(R.id.lay_author_notice);

		tv_coin = (TextView)findViewById(R.id.tv_coin);
		tv_lips = (TextView)findViewById(R.id.tv_sms);

		tv_review_count = (TextView)findViewById(R.id.tv_review_count);

		tv_gacha_coin_1 = (TextView)findViewById(R.id.tv_gacha_coin_1);
		tv_gacha_coin_10 = (TextView)findViewById(R.id.tv_gacha_coin_10);
		tv_gacha_coin_1.setText(UDefine.GACHA_COIN+"");
		// The ten-pull label shows nine times the single-pull price; with a price of 5 it reads
		// 45. The GACHARUNTEN coin check uses the same product.
		tv_gacha_coin_10.setText(UDefine.GACHA_COIN*9+"");

		tv_gacha_help = (TextView)findViewById(R.id.tv_gacha_help);
		setGachaHelp();

		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_event = (TextView)findViewById(R.id.tv_event);
		tv_sub_title = (TextView)findViewById(R.id.tv_sub_title);

		tv_title.setSelected(true);
		tv_sub_title.setSelected(true);

		tv_genre = (TextView)findViewById(R.id.tv_genre);
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_age = (TextView)findViewById(R.id.tv_age);
		tv_job = (TextView)findViewById(R.id.tv_job);
		tv_sex = (TextView)findViewById(R.id.tv_sex);
		tv_end = (TextView)findViewById(R.id.tv_end);
		tv_new = (TextView)findViewById(R.id.tv_new);
		tv_up = (TextView)findViewById(R.id.tv_up);

		iv_bg = (ImageView)findViewById(R.id.iv_bg);
		iv_blind = (ImageView)findViewById(R.id.iv_blind);
		iv_blind.setVisibility(View.INVISIBLE);
		iv_cter = (ImageView)findViewById(R.id.iv_cter);
		iv_cter.setImageResource(R.drawable.touch0);
		iv_gacha_card = (ImageView)findViewById(R.id.iv_gacha_card);
		lay_bookmark = (RelativeLayout)findViewById(R.id.lay_bookmark);
		iv_bookmark = (ImageView)findViewById(R.id.iv_bookmark);
		iv_play = (ImageView)findViewById(R.id.iv_play);

		tv_help = (TextView)findViewById(R.id.tv_help);
		tv_help.setMovementMethod(new ScrollingMovementMethod());
		
		tv_author_noti_detail = (TextView)findViewById(R.id.tv_author_notice_detail);
		tv_author_noti_detail.setMovementMethod(new ScrollingMovementMethod());
		

		lay_bottom = (LinearLayout)findViewById(R.id.lay_bottom);
		lay_bottom.setVisibility(View.GONE);
		
		iv_authorbooks = (ImageView)findViewById(R.id.iv_authorbooks);
		iv_authorbooks.setVisibility(View.GONE);

		iv_season = (ImageView)findViewById(R.id.iv_season);
		iv_season.setVisibility(View.GONE);

		lay_voice_etc_link = (RelativeLayout)findViewById(R.id.lay_voice_etc_link);
		lay_voice_etc_link.setVisibility(View.GONE);

		lay_gacha_link = (RelativeLayout)findViewById(R.id.lay_gacha_link);
		lay_gacha_link.setVisibility(View.GONE);
		lay_mycard = (RelativeLayout)findViewById(R.id.lay_mycard);
		lay_mycard.setVisibility(View.GONE);
		
		lay_sms = (RelativeLayout)findViewById(R.id.lay_sms);
		lay_sms.setVisibility(View.GONE);
		
		iv_thumb = (ImageView)findViewById(R.id.iv_thumb);

		sp_flag = (Spinner)findViewById(R.id.sp_flag);
		sp_flag.setVisibility(View.GONE);

		lay_size = (LinearLayout)findViewById(R.id.lay_size);
		lay_size.setVisibility(View.GONE);

		tv_ressize = (TextView)findViewById(R.id.tv_ressize);
		tv_subscriber = (TextView)findViewById(R.id.tv_subscriber);

		// Builds the language spinner only when mBookInfoData already exists; when only an id was
		// passed, task 17 calls setSpinner again once the info arrives.
		setSpinner();

		// 배경 이미지 로딩
		if(UDefine.SHARED_PATH(this) != null) {
			// Collects shared-folder JPG files whose names, after "gg_" and ".jpg" are removed,
			// give a positive number through UUtil.getInteger. For example "gg_12.jpg" leaves "12"
			// and is kept. One kept file is picked at random as the background.
			File[] files = UFile.getFiles(UDefine.SHARED_PATH(BookDetailActivity.this));
			ArrayList<File> fileList = new ArrayList<File>();
			if(files != null) {
				for(int i=0;i<files.length;i++) {
					String strImgFile = files[i].getName();
					if(strImgFile.indexOf(".jpg") > -1) {
						// JPG 파일 추출
						String strFileName = strImgFile.replace("gg_", "").replace(".jpg", "");
						if(UUtil.getInteger(strFileName) > 0) {
							fileList.add(files[i]);
						}
					}
				}
			}

			if(fileList.size() > 0) {
				int nIdx = UUtil.getRand(fileList.size());
				final String strBgFile = UDefine.SHARED_PATH(this)+fileList.get(nIdx).getName();
				// The load is posted to run later on the view. On low-load devices the image is
				// downscaled to 625x350, and both caches are skipped so the large background is
				// not kept after the screen closes.
				iv_bg.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(Util.isLowLoad()) {
							mGlide.load(strBgFile)
							.override(625, 350)
							.skipMemoryCache(true)
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.dontAnimate()
							.into(iv_bg);
						} else {
							mGlide.load(strBgFile)
							.skipMemoryCache(true)
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.dontAnimate()
							.into(iv_bg);
						}

					}
				}, 10);
			} else {
				// No numbered background is available, so the bundled intro image is used instead.
				Util.setDefaultImage(this, mGlide, iv_bg, "file:///android_asset/bg_intro.jpg");
			}
		}
		ani_alpha_blind_show = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.ani_alpha_show);
		ani_alpha_blind_hide = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.ani_alpha_hide);

		ani_show = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.ani_popup_in);
		ani_hide = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.ani_popup_out);

		ani_right_in = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.ani_right_in);
		// Both side-panel slides use an overshoot interpolator at 400 ms. Only the listener
		// callbacks, not visibility changes made before them, decide whether the panel ends up
		// shown or gone.
		ani_right_in.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_overshoot_interpolator));
		ani_right_in.setDuration(400);

		ani_right_out = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.ani_right_out);
		ani_right_out.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_overshoot_interpolator));
		ani_right_out.setDuration(400);

		ani_right_in.setAnimationListener(this);
		ani_right_out.setAnimationListener(this);

		ani_show.setAnimationListener(this);
		ani_hide.setAnimationListener(this);
		
		hv_authorbook = (CenterLockHorizontalScrollview)findViewById(R.id.hv_authorbook);

		// With no id, the parcelled book is already complete, so only chapters are requested and
		// the analytics log is sent now. With an id, the info request (task 17) runs first and
		// logs when it answers. Both branches first ask for the "kr" chapter list.
		if(TextUtils.isEmpty(strBookID)) {
			strBookID = mBookInfoData.strBookID;
			// 회차 정보
			sendChapter(mBookInfoData.strBookID, "kr");
			
			UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_BOOK", "작품",  mBookInfoData.strBookID+"_"+mBookInfoData.strTitle);
			
		} else {
			// 작품정보
			pb_loading_data.setVisibility(View.VISIBLE);
			HttpMultiTask task_info = new HttpMultiTask(this, 17);
			task_info.setOnHttpTaskResultListener(this);
			task_info.execute(UUtil.getString(this, R.string.url_book_info), new HttpProtocol().getBookInfoDetail(this, strBookID));

			// 회차 정보
			sendChapter(strBookID, "kr");
		}
		
		// 목소리 화면 바로 열기
		if(isVoice) {
			// Delays the synthetic click until the views are ready; the tagged View stands in for
			// a tap on the voice button and goes through the same onClicked path.
			new DelayTask(new DelayTask.OnDelayTaskListener() {
				@Override
				public void onDelayComplte(int id) {
					View v = new View(BookDetailActivity.this);
					v.setTag("VOICE_ETC");
					onClicked(v);
				}
			}).execute(1,100);
		}
	}

	/** 가챠 도움말 */
	private void setGachaHelp() {
		// Uses the book's own gacha help text when it is present and falls back to the bundled
		// string otherwise. This also covers the call made before book data exists.
		if(mBookInfoData != null) {
			if(TextUtils.isEmpty(mBookInfoData.strGachaHelp))
				tv_gacha_help.setText(getString(R.string.gacha_help));
			else
				tv_gacha_help.setText(mBookInfoData.strGachaHelp);
		} else {
			tv_gacha_help.setText(getString(R.string.gacha_help));
		}
	}

	/** 작품 리소스 버전을 체크하여 삭제하는 함수 */
	private void setResUpgrade() {
		// Compares the stored resource version with the server's. Example: stored 3, server 4, and
		// a downloaded folder present: the version 4 is saved and DeleteTask removes the folder,
		// then refreshes the screen. Stored 0 with no folder: 4 is simply recorded, and no
		// deletion happens until a later version bump.
		if(mBookInfoData != null) {
			int nOldVersion = UPreferences.getInt(this, getString(R.string.pref_res_version, strBookID));

			if(!TextUtils.isEmpty(MyApplication.getInstance().getDirectorySize(BookDetailActivity.this, strBookID))) {
				if(UPreferences.getInt(this, getString(R.string.pref_res_version, strBookID)) < mBookInfoData.nRes_Version)
					isResUpgrade = true;
			}

			if(isResUpgrade) { 
				// 업그레이드된 작품이 있을 경우 
				UPreferences.setInt(this, getString(R.string.pref_res_version, strBookID), mBookInfoData.nRes_Version);

				// 작품 삭제 처리
				new DeleteTask().execute(mBookInfoData);

			} else {
				if(nOldVersion == 0) {
					// 다운로드 않은 작품 -> 리소스 버전을 새로 등록
					UPreferences.setInt(this, getString(R.string.pref_res_version, strBookID), mBookInfoData.nRes_Version);
				}
				setinitData();
			}
		} else {
			setinitData();
		}
	}

	/** 국가 설정 스피너 세팅 */
	private void setSpinner() {
		// Locale rows come from three parallel string arrays with matching order. Row 0 is always
		// added; rows 1 to 3 are added only when the book's strUS, strJP or strCN flag equals "Y".
		if(mBookInfoData != null) {
			ArrayList<LocaleData> arrayList = new ArrayList<LocaleData>();

			String[] arrayLocale = getResources().getStringArray(R.array.locale_name); // 국가명
			String[] arrayLocaleImg = getResources().getStringArray(R.array.locale_res); // 국가아이콘
			String[] arrayCode = getResources().getStringArray(R.array.locale_code); // 국가코드
			for(int i=0;i<arrayLocale.length;i++) {
				LocaleData item = new LocaleData();
				if(arrayLocaleImg != null) {
					if(arrayLocaleImg[i].length() > 0) {
						int nResId = UUtil.getResId(arrayLocaleImg[i], R.drawable.class);
						item.nResID = nResId;

					} else {
						item.nResID = -1;
					}

				} else {
					item.nResID = -1;
				}
				item.strCode = arrayCode[i];
				item.strLocale = arrayLocale[i];

				// 한국어 기본값
				if(i == 0) {
					arrayList.add(item);
				}
				else if(i == 1 && mBookInfoData.strUS.equals("Y")) { // 미국
					arrayList.add(item);
				}
				else if(i == 2 && mBookInfoData.strJP.equals("Y")) { // 일본
					arrayList.add(item);
				}
				else if(i == 3 && mBookInfoData.strCN.equals("Y")) { // 중국
					arrayList.add(item);
				}
			}

			mSpinnerFlagAdapter = new SpinnerLocaleAdapter(BookDetailActivity.this, arrayList);
			sp_flag.setAdapter(mSpinnerFlagAdapter);
			sp_flag.setOnItemSelectedListener(this);

			// 2개국 이상의 국가일 경우
			if(mSpinnerFlagAdapter.getCount() > 1) {
				sp_flag.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showToast(String str) {
		// Cancels the previous toast first so that rapid taps replace the message instead of
		// queueing several.
		if(mToast != null)
			mToast.cancel();

		mToast = Util.showCustomToast(this, str, Toast.LENGTH_SHORT, false);
		if(mToast != null)
			mToast.show();
	}

	/** 음성 미리듣기 */
	private void previewSound() {
		// Works as a toggle: a tap while playing stops the voice. When the app's sound value is 0,
		// the system volume panel and a mute toast are shown, but playback still starts after the
		// delay.
		if(mVoicePlayer != null) {
			if(mVoicePlayer.isPlaying())
				mVoicePlayer.stop();

			else {
				if(MyApplication.getInstance().getSoundValue(this) == 0) {
					// 볼륨 UI 표시
					AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
					Util.showToast(this, R.string.toast_sound_mute);
				}

				new DelayTask(new DelayTask.OnDelayTaskListener() {
					@Override
					public void onDelayComplte(int id) {
						// Rechecks both fields because the activity may have been destroyed,
						// nulling the player, during the delay.
						if(mVoicePlayer != null && mBookInfoData != null) {
							mVoicePlayer.play(mBookInfoData.strSound, false);
						}
					}
				}).execute(1,50);

			}
		}
	}
	
	/** 가챠 버튼 처리 */
	private void setGachaDisplay() {
		
		// The bottom bar and card button appear when the book has any gacha cards or the user owns
		// some. The free-pull block shows until the user owns a card, and after that the paid
		// block shows instead.
		if(nGacha_total > 0) {	
			lay_bottom.setVisibility(View.VISIBLE);
			lay_gacha_link.setVisibility(View.VISIBLE);
			lay_mycard.setVisibility(View.VISIBLE);
		} 
		
		if(nGacha_my > 0) {	
			lay_bottom.setVisibility(View.VISIBLE);
			lay_mycard.setVisibility(View.VISIBLE);
		}
		
		LinearLayout lay_gacha_free = (LinearLayout)findViewById(R.id.lay_gacha_free);
		LinearLayout lay_gacha_charge = (LinearLayout)findViewById(R.id.lay_gacha_charge);
		lay_gacha_free.setVisibility(View.GONE);
		lay_gacha_charge.setVisibility(View.GONE);
		
		if(nGacha_my > 0) {
			lay_gacha_charge.setVisibility(View.VISIBLE);
		} else {
			lay_gacha_free.setVisibility(View.VISIBLE);
		}
	}
	
	/** 작품 정보 Setting */
	private void setinitData() {

		if(mBookInfoData != null) {
			String size = MyApplication.getInstance().getDirectorySize(BookDetailActivity.this, mBookInfoData.strBookID);
			if(TextUtils.isEmpty(size)) {
				lay_size.setVisibility(View.GONE);
			} else {
				lay_size.setVisibility(View.VISIBLE);
				tv_ressize.setText(UUtil.getString(BookDetailActivity.this, R.string.display_size, size));
			}
			tv_subscriber.setText(UUtil.getString(this, R.string.display_subscriber, UUtil.getMoney(nSubscriberCnt)));
			tv_coin.setText((UDefine.USER_COIN+UDefine.USER_FREE_COIN)+"");
			tv_lips.setText((UDefine.USER_LIPS+UDefine.USER_FREE_LIPS)+"");

			// 음성 재생
			if(!TextUtils.isEmpty(mBookInfoData.strSound)) {
				lay_listening.setVisibility(View.VISIBLE);
				// The preview autoplays only when the user option, default true, is on and the
				// launching screen did not pass the mute extra.
				if(UPreferences.getBoolean(BookDetailActivity.this, getString(R.string.pref_option_preview_sound), true) && !isPreviewSoundMute) { 

					new DelayTask(new DelayTask.OnDelayTaskListener() {
						@Override
						public void onDelayComplte(int id) {
							previewSound();
						}
					}).execute(2,50);


				} 
			} else {
				lay_listening.setVisibility(View.GONE);
			}

			tv_title.setText(" "+mBookInfoData.strTitle+" ");
			tv_sub_title.setText(" "+mBookInfoData.strTitle+" ");

			// 이벤트 이미지 처리
			if(!TextUtils.isEmpty(mBookInfoData.strEventStartDate) && !TextUtils.isEmpty(mBookInfoData.strEventEndDate)) {
				// Each event date has its last three characters dropped before display, so each
				// date string needs at least three characters.
				tv_event.setText("[이벤트기간] "+mBookInfoData.strEventStartDate.substring(0, mBookInfoData.strEventStartDate.length()-3)+" ~ "+mBookInfoData.strEventEndDate.substring(0, mBookInfoData.strEventEndDate.length()-3));
			} else {
				tv_event.setVisibility(View.GONE);
			}

			// Event types 1 and 3 both show the free badge and 2 shows the half-price badge. Any
			// other type clears the badge and hides the event period line.
			switch (MyApplication.getInstance().getEventType(mBookInfoData.strEventType)) {
			case 1:
				// 무료 이벤트 처리
				tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.free,0,0,0);
				tv_sub_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.free,0,0,0);
				break;
			case 2:
				// 50% 할인 이벤트 처리
				tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.half,0,0,0);
				tv_sub_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.half,0,0,0);
				break;
			case 3:
				// 무료 이미지 표시
				tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.free,0,0,0);
				tv_sub_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.free,0,0,0);
				break;
			default:
				// 이벤트 이미지 제거
				tv_title.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				tv_sub_title.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				tv_event.setVisibility(View.GONE);
				break;
			}
			tv_genre.setText(getString(R.string.bookinfo_genre, mBookInfoData.strGenreName));
			tv_name.setText(getString(R.string.bookinfo_name, mBookInfoData.strCterName));
			tv_age.setText(getString(R.string.bookinfo_age, mBookInfoData.strCterAge)+getString(R.string.display_age));
			tv_job.setText(getString(R.string.bookinfo_job, mBookInfoData.strJob));
			if(mBookInfoData.strSex.equals("M")) {
				tv_sex.setText(getString(R.string.bookinfo_sex_m));
			} else {
				tv_sex.setText(getString(R.string.bookinfo_sex_f));
			}

			if(mBookInfoData.strEnding.equals("Y")) {
				tv_end.setVisibility(View.VISIBLE);
			} else {
				tv_end.setVisibility(View.GONE);
			}
			
			// 작가 노티는 내용이 있을 때만 표시
			lay_noti.setVisibility(View.VISIBLE);
			tv_author_noti.setText(mBookInfoData.strAuthorNotice);
			tv_author_noti_detail.setText(mBookInfoData.strAuthorNotice);
			if(TextUtils.isEmpty(mBookInfoData.strAuthorNotice)) {
				lay_noti.setVisibility(View.GONE);
			}
					
			
			if(mBookInfoData.strNew.equals("Y")) {
				tv_new.setVisibility(View.VISIBLE);
			} else {
				tv_new.setVisibility(View.GONE);
			}

			if(mBookInfoData.strUp.equals("Y")) {
				tv_up.setVisibility(View.VISIBLE);
			} else {
				tv_up.setVisibility(View.GONE);
			}

			tv_help.setText(mBookInfoData.strText);

			if(!TextUtils.isEmpty(mBookInfoData.strThumb)) {
				mGlide.load(mBookInfoData.strThumb)
				.dontAnimate()
				.error(R.drawable.noimage)
				.bitmapTransform(new RoundedCornersTransformation(new CustomBitmapPool(), 20, 0))
				.into(iv_thumb);
			}

			if(!TextUtils.isEmpty(mBookInfoData.strCterImg)) {
				// lay_noti's tag caches the last character image URL, so the image and its layout
				// are redone only when the book changes.
				String strTmp = (String)lay_noti.getTag();
				if(TextUtils.isEmpty(strTmp))
					strTmp = "";
				
				if(!strTmp.equals(mBookInfoData.strCterImg)) {
					Util.setDefaultImage(this, mGlide, iv_cter, mBookInfoData.strCterImg);
					
					lay_noti.setTag(mBookInfoData.strCterImg);

					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)iv_cter.getLayoutParams();
					// Swaps the static screen sizes so that the PX and DPI width fields hold the
					// longer side before UUtil.getPercentWidth is asked for 45 percent. This swap
					// changes values that other screens also read.
					if(UUtil.PX_WIDTH < UUtil.PX_HEIGHT) {
						int nTmp = UUtil.PX_WIDTH;
						UUtil.PX_WIDTH = UUtil.PX_HEIGHT;
						UUtil.PX_HEIGHT = nTmp;
						
						float fTmp = UUtil.DPI_WIDTH;
						UUtil.DPI_WIDTH = UUtil.DPI_HEIGHT;
						UUtil.DPI_HEIGHT = fTmp;
					}

					lp.width = (int)UUtil.getPercentWidth(this, 45);
					lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
					iv_cter.setLayoutParams(lp);
				}

			}


			// 이어보기 처리
			strSaveChapterID = UPreferences.getString(this, getString(R.string.pref_book_chapter)+mBookInfoData.strBookID);
			if(UUtil.getInteger(strSaveChapterID) > 0) {
				iv_play.setImageResource(R.drawable.ep_title_load);
			} else {
				iv_play.setImageResource(R.drawable.ep_title_first);
			}

			// A list built before this call gets the new resume chapter id and is redrawn.
			if(mChapterListAdapter != null) {
				mChapterListAdapter.setChapterID();
				mChapterListAdapter.notifyDataSetChanged();
			} 

			if(mBookInfoData.strGallery.equals("Y")) {
				lay_gallery.setVisibility(View.VISIBLE);
			} else {
				lay_gallery.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(mBookInfoData.strSingleApp)) {
				lay_single.setVisibility(View.VISIBLE);
			} else {
				lay_single.setVisibility(View.GONE);
			}

			if(mBookInfoData.strSms.equals("Y")) {
				lay_sms.setVisibility(View.VISIBLE);
			} else {
				lay_sms.setVisibility(View.GONE);
			}
			
			if(mBookInfoData.strEtc.equals("Y")) {
				lay_voice_etc_link.setVisibility(View.VISIBLE);
			} else {
				lay_voice_etc_link.setVisibility(View.GONE);
			}

			// The bottom bar is shown if any of its four buttons is visible. Nothing here hides it
			// again, so once shown it stays visible for this activity.
			if(lay_voice_etc_link.getVisibility() == View.VISIBLE
					|| lay_sms.getVisibility() == View.VISIBLE
					|| lay_gacha_link.getVisibility() == View.VISIBLE
					|| lay_mycard.getVisibility() == View.VISIBLE) {
				lay_bottom.setVisibility(View.VISIBLE);
			}

			if(strSubListCode.equals(LIST_SEASON)) {
				// 시즌
				tv_author_title.setText(getString(R.string.title_season_detail));
			} else {
				// 작가작품
				tv_author_title.setText(getString(R.string.title_author_list, mBookInfoData.strAuthor));
			}
			
			if(mBookInfoData.nBooksCount > 1) {
				iv_authorbooks.setVisibility(View.VISIBLE);
			} else {
				iv_authorbooks.setVisibility(View.GONE);
			}

			if(mBookInfoData.nSeasonId > 0) {
				iv_season.setVisibility(View.VISIBLE);
			} else {
				iv_season.setVisibility(View.GONE);
			}
			
		}

		// 북마크 처리할 것인지 체크
		lay_bookmark.setVisibility(View.VISIBLE);
		// The bookmark button is only offered once a chapter id has been saved for this book. The
		// bookmark preference defaults to true.
		if(TextUtils.isEmpty(UPreferences.getString(this, getString(R.string.pref_book_chapter)+strBookID))) {
			// 회차가 존재하지 않으면 북마크 버튼 보이지 않음
			lay_bookmark.setVisibility(View.GONE);
		} else { 

			if(UPreferences.getBoolean(this, getString(R.string.pref_book_history)+strBookID, true)) {
				// true : 북마크
				iv_bookmark.setImageResource(R.drawable.btn_bm_on);  
			} else {
				iv_bookmark.setImageResource(R.drawable.btn_bm_off); 
			}
		}
	}
	
	/** 작가 작품 / 시즌 리스트 조회 */
	private void sendBookList(String strCode) {
		// strSubListCode is stored before the request so that task 1's result and setinitData
		// title the panel with the list that was asked for.
		strSubListCode = strCode;
		pb_loading_author.setVisibility(View.VISIBLE);
		HttpMultiTask task_book = new HttpMultiTask(this, 1);
		task_book.setOnHttpTaskResultListener(this);
		// Sends the zone code, the author and the season id together, and the list code decides
		// which of them the server uses.
		task_book.execute(getString(R.string.url_book_list), new HttpProtocol().getBookInfoList(this, "", strSubListCode,  mBookInfoData.strZoneCode, 0, "", mBookInfoData.strAuthor, 0, mBookInfoData.nSeasonId));

		if(strSubListCode.equals(LIST_SEASON)) {
			// 시즌
			tv_author_title.setText(getString(R.string.title_season_detail));
		} else {
			// 작가작품
			tv_author_title.setText(getString(R.string.title_author_list, mBookInfoData.strAuthor));
		}
	}
	
	/** 회차 정보 조회 */
	private void sendChapter(String strBookID, String strLocale) {
		// Task id 13 marks the response as a chapter list in onHttpResult, which also hides
		// pb_loading for every task.
		pb_loading.setVisibility(View.VISIBLE);
		HttpMultiTask task = new HttpMultiTask(this, 13);
		task.setOnHttpTaskResultListener(this);
		task.execute(UUtil.getString(this, R.string.url_chapter_list), new HttpProtocol().getChapterList(this, strBookID, strLocale));
	}
	
	/** 리뷰 개수 조회 */
	private void sendReviewCount(String strBookID) {
		HttpMultiTask task = new HttpMultiTask(this, 60);
		task.setOnHttpTaskResultListener(this);
		// Task 60 asks for the review count; the request is built with the gallery-list
		// parameters.
		task.execute(UUtil.getString(this, R.string.url_review_count), new HttpProtocol().getGalleryList(this, strBookID));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 700 belongs to the free gacha pull. On success the user now owns a card, so
		// nGacha_my is set to 1 and the paid pull block replaces the free one.
		if(requestCode == 700) {
			if (resultCode == Activity.RESULT_OK) {
				// 가챠보기 성공했을 경우
				nGacha_my = 1;
				setGachaDisplay();
			}
		}
	}
	/**
	 * Dispatches every tagged button, plus the synthetic VOICE_ETC view, by its String tag. Views
	 * without a tag and taps after isFinishCall is set are ignored.
	 */
	public void onClicked(View v) {
		if(isFinishCall)
			return;

		if(v == null)
			return;

		String strTag = (String)v.getTag();
		if(!TextUtils.isEmpty(strTag)) {
			if(strTag.equals("GACHARUN")) {
				// 1회
				if(UDefine.USER_FREE_COIN + UDefine.USER_COIN < UDefine.GACHA_COIN) {
					// 코인 부족
					showUDialog(DIALOG_COIN_SHORTAGE);
				} else {

					UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_BOOK", "가챠",  mBookInfoData.strTitle);
					
					Intent intent = new Intent(this, GachaActivity.class);
					intent.putExtra(getString(R.string.extra_bookid), strBookID);
					intent.putExtra(getString(R.string.extra_gacha_count), 1); // 1회
					startActivity(intent);
					overridePendingTransition(R.anim.ani_popup_in, 0);

				}

			} else if(strTag.equals("GACHARUNTEN")) {
				// 10회
				if(UDefine.USER_FREE_COIN + UDefine.USER_COIN < UDefine.GACHA_COIN*9) { 
					// 코인 부족
					showUDialog(DIALOG_COIN_SHORTAGE);
				} else {

					UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_BOOK", "가챠",  mBookInfoData.strTitle);
					
					Intent intent = new Intent(this, GachaActivity.class);
					intent.putExtra(getString(R.string.extra_bookid), strBookID);
					intent.putExtra(getString(R.string.extra_gacha_count), 10); // 10회
					startActivity(intent);
					overridePendingTransition(R.anim.ani_popup_in, 0);

				}
			} else if(strTag.equals("NOTICE")) {
				// Toggles the notice panel. The guard flag blocks further taps until
				// onAnimationEnd sets the final visibility.
				if(!isNoticeAny) {
					isNoticeAny = true;
					if(lay_notice.getVisibility() == View.VISIBLE) {
						lay_notice.startAnimation(ani_hide);
						iv_blind.startAnimation(ani_alpha_blind_hide);
					} else {
						lay_notice.startAnimation(ani_show);
						iv_blind.startAnimation(ani_alpha_blind_show);
					}
				}

			} else if(strTag.equals("VOICE_ETC")) {
				// The voice screen needs a saved chapter for this book; without one, only a help
				// toast is shown.
				if(TextUtils.isEmpty(UPreferences.getString(this, getString(R.string.pref_book_chapter)+strBookID))) {
					// 메세지
					showToast(getString(R.string.etc_help));
				} else {
					if(mBookInfoData.strEtc.equals("Y")) {
						// 기타 목소리 사용 가능 여부 체크
						Intent intent = new Intent(this, VoiceItemActivity.class);
						intent.putExtra(getString(R.string.extra_bookid), strBookID);
						intent.putExtra(getString(R.string.extra_cter_name), mBookInfoData.strCterName);
						startActivity(intent);

					}
				}

			} else if(strTag.equals("GACHA")) {
				if(!isGachaAny) {
					isGachaAny = true;
					if(lay_gacha.getVisibility() == View.VISIBLE) {
						lay_gacha.startAnimation(ani_hide);
						iv_blind.startAnimation(ani_alpha_blind_hide);
					} else {

						// Sizes the card row to 1.3 times the card image's current width. A 200 px
						// card gives a 260 px row, split between the card and the help text by
						// weights 1 and 1.3.
						float fCardWidth = (iv_gacha_card.getWidth()*1.3f);
						lay_gacha_card.setLayoutParams(new LinearLayout.LayoutParams(0, (int)fCardWidth, 1));
						lay_gacha_help.setLayoutParams(new LinearLayout.LayoutParams(0, (int)fCardWidth, 1.3f));

						if(!TextUtils.isEmpty(mBookInfoData.strGachaImg)) {
							mGlide.load(mBookInfoData.strGachaImg).dontAnimate()
							.thumbnail(0.2f)
							.bitmapTransform(new RoundedCornersTransformation(new CustomBitmapPool(), 10, 0))
							.into(iv_gacha_card);
						}
						lay_gacha.startAnimation(ani_show);
						iv_blind.startAnimation(ani_alpha_blind_show);
					}
				}

			} else if(strTag.equals("MYCARD")) {
				// 가챠 카드
				Intent intent = new Intent(this, CardActivity.class);
				intent.putExtra(getString(R.string.extra_bookinfo), mBookInfoData);
				intent.putExtra(getString(R.string.extra_bookid), strBookID);
				
				intent.putExtra(getString(R.string.extra_book_detail_activity), true);
				startActivity(intent);
				// Calling finish right after starting CardActivity closes this screen, unless a
				// panel is open, in which case finish only closes that panel.
				finish();

			} else if(strTag.equals("FINISH")) {
				finish();

			} else if(strTag.equals("CHARGE")) {
				Intent intent = new Intent(this, PaymentActivity.class);
				intent.putExtra(getString(R.string.extra_payment_startapp), false);
				startActivity(intent);
				overridePendingTransition(R.anim.ani_popup_in, 0);

			} else if(strTag.equals("BOOKMARK")) {
				if(TextUtils.isEmpty(UPreferences.getString(this, getString(R.string.pref_book_chapter)+strBookID))) {
					// 북마크 버튼 보이지 않음
					lay_bookmark.setVisibility(View.GONE);
				} else {
					// pb_loading_data being GONE serves as the idle check, so a second tap is
					// ignored while a bookmark or info request is running. The preference is
					// flipped before the server answers, and the button image and toast follow the
					// new value at once.
					if(pb_loading_data.getVisibility() == View.GONE) {
						pb_loading_data.setVisibility(View.VISIBLE);
						// 북마크
						boolean isBookmark = !UPreferences.getBoolean(this, getString(R.string.pref_book_history)+strBookID, true);
						UPreferences.setBoolean(this, getString(R.string.pref_book_history)+strBookID, isBookmark);
						HttpMultiTask task_book = new HttpMultiTask(this, 40);
						task_book.setOnHttpTaskResultListener(this);
						task_book.execute(UUtil.getString(this, R.string.url_book_mark), new HttpProtocol().getBookMark(this, strBookID, isBookmark));
						if(isBookmark) {
							iv_bookmark.setImageResource(R.drawable.btn_bm_on);
							showToast(getString(R.string.history_name, getString(R.string.option_on)));
						} else {
							iv_bookmark.setImageResource(R.drawable.btn_bm_off);
							showToast(getString(R.string.history_name, getString(R.string.option_off)));
						}
					}
				}

			} else if(strTag.equals("SINGLE")) {
				// 싱글 링크버튼 동작
				Intent intent = getPackageManager().getLaunchIntentForPackage(mBookInfoData.strSingleApp);
				if (intent == null) {
					// 설치 되어있지 않을 경우
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="+mBookInfoData.strSingleApp));
					startActivity(intent);

				} else {
					// 설치 되있을 경우
					startActivity(intent);
				}

			} else if(strTag.equals("GALLERY")) {
				// 갤러리 버튼
				Intent intent = new Intent(this, GalleryActivity.class);
				intent.putExtra(getString(R.string.extra_bookid), strBookID);
				startActivity(intent);
				
			} else if(strTag.equals("LISTENING")) {
				// 미리듣기
				previewSound();
				
			} else if(strTag.equals("REVIEW")) {
				// 리뷰관련
				if(mBookInfoData != null) {
					Intent intent = new Intent(this, ReviewListActivity.class);
					intent.putExtra(getString(R.string.extra_bookid), strBookID);
					intent.putExtra(getString(R.string.extra_webview_title), "(리뷰) "+mBookInfoData.strTitle);
					startActivity(intent);
				} else {
					finish();
				}
			} else if(strTag.equals("SMS")) {
				// Chat needs a saved chapter id above zero; the SMS screen then opens at chapter
				// "0" and page "0" in chatting mode.
				int nSaveID = UUtil.getInteger(UPreferences.getString(this, getString(R.string.pref_book_chapter)+strBookID));
				if(nSaveID > 0) {
					Intent intent = new Intent(this, SmsFragmentActivity.class);
					intent.putExtra(getString(R.string.extra_activity_type), 100);
					intent.putExtra(getString(R.string.extra_bookid), mBookInfoData.strBookID);
					intent.putExtra(getString(R.string.extra_chapterid), "0");
					intent.putExtra(getString(R.string.extra_cur_page), "0");
					intent.putExtra(getString(R.string.extra_cter_name), mBookInfoData.strCterName);
					intent.putExtra(getString(R.string.extra_sms_reply), "");
					intent.putExtra(getString(R.string.extra_sms_use), mBookInfoData.strSms);
					intent.putExtra(getString(R.string.extra_sms_type), SmsFragmentActivity.SMS_CHATTING);
					startActivity(intent); 
				} else {
					showToast(getString(R.string.sms_help));

				}

			} else if(strTag.equals("PLAY")) {
				// 보기
				if(mBookInfoData != null) {
					// Starts the viewer at the book's start chapter with resume play turned on.
					goViewer(mBookInfoData.strStartChapterID, true);
				}
				else {
					finish();
				}
			} else if(strTag.equals("GACHAFREERUN")) {
				// 가차 무료보기
				UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_BOOK", "가챠",  mBookInfoData.strTitle);
				
				Intent intent = new Intent(this, GachaActivity.class);
				intent.putExtra(getString(R.string.extra_bookid), strBookID);
				intent.putExtra(getString(R.string.extra_gacha_count), 0); // 무료
				// Started for a result so that onActivityResult (code 700) can switch the gacha
				// buttons once the free pull succeeds.
				startActivityForResult(intent, 700);
				overridePendingTransition(R.anim.ani_popup_in, 0);
			} else if(strTag.equals("INFO")) {
				// 작품 정보창
				if(!isInfoAny) {
					isInfoAny = true;
					if(lay_info.getVisibility() == View.VISIBLE) {
						lay_info.startAnimation(ani_hide);
						iv_blind.startAnimation(ani_alpha_blind_hide);
					} else {
						lay_info.startAnimation(ani_show);
						iv_blind.startAnimation(ani_alpha_blind_show);
					}
				}
			}else if(strTag.equals("AUTHORBOOK")) {
				// 작가 작품 리스트
				if(lay_authorbooklist_item.getVisibility() == View.VISIBLE) {
					lay_authorbook.setVisibility(View.VISIBLE);
					lay_authorbooklist_item.startAnimation(ani_right_out);
					iv_blind.startAnimation(ani_alpha_blind_hide);
				} else {
					lay_authorbook.setVisibility(View.VISIBLE);
					if(mList.size() > 0) { 
						lay_authorbooklist_item.startAnimation(ani_right_in);
					}
					else  {
						// 작가 작품들 가져오기
						sendBookList(LIST_AUTHOR);
					}
					iv_blind.setVisibility(View.VISIBLE);
					iv_blind.startAnimation(ani_alpha_blind_show);
				}

			} else if(strTag.equals("SEASON")) {
				// 시즌 상세정보 처리
				if(lay_authorbooklist_item.getVisibility() == View.VISIBLE) {
					lay_authorbook.setVisibility(View.VISIBLE);
					lay_authorbooklist_item.startAnimation(ani_right_out);
					iv_blind.startAnimation(ani_alpha_blind_hide);
				} else {
					lay_authorbook.setVisibility(View.VISIBLE);
					if(mList.size() > 0) { 
						lay_authorbooklist_item.startAnimation(ani_right_in);
					}
					else  {
						// 시즌 작품들 가져오기
						sendBookList(LIST_SEASON);
					}
					iv_blind.setVisibility(View.VISIBLE);
					iv_blind.startAnimation(ani_alpha_blind_show);
				}
			}
		}

	}

	private void goViewer(String strChapterID, boolean isLoadPlay) {
		// Saves the chapter list's first visible row so that a later launch with the list flag can
		// restore it. It then hands the book, the chosen chapter, the locale and the whole chapter
		// list to the viewer and closes this screen.
		if(mBookInfoData == null) {
			finish();
		} else {
			if(lv_list != null) {
				// 현재 스크롤 위치를 저장
				UPreferences.setInt(this, getString(R.string.pref_bookdetail_list), lv_list.getFirstVisiblePosition());
			}
			Intent intent = new Intent(this, ViewerActivity.class);
			intent.putExtra(getString(R.string.extra_bookinfo), mBookInfoData);
			intent.putExtra(UUtil.getString(this, R.string.extra_bookid), mBookInfoData.strBookID);
			intent.putExtra(UUtil.getString(this, R.string.extra_chapterid), strChapterID);
			intent.putExtra(UUtil.getString(this, R.string.extra_cter_name), mBookInfoData.strCterName);
			intent.putExtra(UUtil.getString(this, R.string.extra_you_name_0), mBookInfoData.strYouName_0);
			intent.putExtra(UUtil.getString(this, R.string.extra_you_name_1), mBookInfoData.strYouName_1);
			intent.putExtra(UUtil.getString(this, R.string.extra_endding), mBookInfoData.strEnding);
			intent.putExtra(UUtil.getString(this, R.string.extra_load_play), isLoadPlay);
			intent.putExtra(UUtil.getString(this, R.string.extra_locale_code), strLocaleCode);
			intent.putExtra(UUtil.getString(this, R.string.extra_sms_use), mBookInfoData.strSms);
			intent.putParcelableArrayListExtra(UUtil.getString(this, R.string.extra_chapter_list), mChapterList);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Fills the shared dialog for the given kind. Error kinds get a single OK button, and coin
	 * shortage gets close and buy buttons.
	 */
	private void showUDialog(int nDialogType) {
		this.nDialogType = nDialogType;

		switch (this.nDialogType) {
		case DIALOG_DISCONNECT:
			mUDialog.setText(getString(R.string.dialog_disconnect));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;
		case DIALOG_DATA_ERROR:
			mUDialog.setText(getString(R.string.dialog_data_load_error));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;
		case DIALOG_TIMEOUT:
			mUDialog.setText(getString(R.string.dialog_timeout));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;
		case DIALOG_COIN_SHORTAGE:
			mUDialog.setText(getString(R.string.dialog_gacha_shortage));
			mUDialog.setButton(getString(R.string.dialog_btn_close), getString(R.string.btn_buy_popup));
			break;
		}

		mUDialog.setTitle(getString(R.string.dialog_noti));
		mUDialog.setCancel(true);
		mUDialog.showDialog();

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if(ani_right_in == animation) {
			lay_authorbooklist_item.setVisibility(View.VISIBLE);
			iv_blind.setVisibility(View.VISIBLE);

		} else if(ani_right_out == animation) {
			// Closing the side list also empties mList, so the next open requests a fresh list.
			lay_authorbook.setVisibility(View.GONE);
			lay_authorbooklist_item.setVisibility(View.GONE);
			iv_blind.setVisibility(View.GONE);
			if(mList != null)
				mList.clear();
		}

		else if(ani_show == animation) {
			if(isInfoAny) {
				lay_info.setVisibility(View.VISIBLE);
				isInfoAny = false;
			}
			if(isGachaAny) {
				lay_gacha.setVisibility(View.VISIBLE);
				isGachaAny = false;
			}
			if(isNoticeAny) {
				lay_notice.setVisibility(View.VISIBLE);
				isNoticeAny = false;
			}
			iv_blind.setVisibility(View.VISIBLE);
		}

		else if(ani_hide == animation) {
			if(isInfoAny) {
				lay_info.setVisibility(View.GONE);
				isInfoAny = false;
			}
			if(isGachaAny) {
				lay_gacha.setVisibility(View.GONE);
				isGachaAny = false;
			}
			if(isNoticeAny) {
				lay_notice.setVisibility(View.GONE);
				isNoticeAny = false;
			}
			iv_blind.setVisibility(View.GONE);

			isInfoAny = false;
			isGachaAny = false;
			isNoticeAny = false;

		}
	}


	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		if(isFinishCall) return;

		if(mChapterList != null) {
			goViewer(mChapterList.get(position).nChapterID + "", false);
		}
	}

	@Override
	public void onClick(UDialog dialog, int which) {
		if(which == 3) {
			switch (nDialogType) {
			case DIALOG_TIMEOUT:
			case DIALOG_DATA_ERROR:
			case DIALOG_DISCONNECT:
				finish();
				break;
			}

		} else if(which == 2) {
			switch (nDialogType) {
			case DIALOG_COIN_SHORTAGE:	// 코인 부족
				Intent intent = new Intent(this, PaymentActivity.class);
				intent.putExtra(getString(R.string.extra_payment_startapp), false);
				startActivity(intent); 
				overridePendingTransition(R.anim.ani_popup_in, 0);
				break;

			}

		}

	}

	@Override
	public void onHttpResult(int nTaskId, String strUrl, byte[] data) {
		pb_loading.setVisibility(View.GONE);
		HttpResultData mResultData = new HttpResultData();

		String strRecvData = new String(data);
		if(nTaskId == 13
				|| nTaskId == 17
				|| nTaskId == 60
				|| nTaskId == 1
				|| nTaskId == 40) {

			// 암호화 통신 데이터는 복호화 처리 후 메세지를 전송한다.
			try {
				byte[] b = Base64.decode(data, Base64.DEFAULT);
				if(b != null) 
					strRecvData = new String(Util.getByteDecrypt(b));

			} catch (Exception e) {}
		}

		try {
			mResultData.setData(strRecvData);
		} catch (Exception e) {
			if(nTaskId != 40) {
				showUDialog(DIALOG_DISCONNECT);
			} else {
				pb_loading_data.setVisibility(View.GONE);
			}
			return;
		}

		// Result code "0" means success. Other codes map to dialogs below: -1100 to disconnect,
		// -1200 to timeout, anything else to data error.
		if(mResultData.getCode().equals("0")) {
			if(nTaskId == 13) {
				// 회차 정보 
				try {
					JSONObject objJson = new JSONObject(strRecvData);
					
					// Missing keys fall back to "0", or "Y" for bookmark, so an absent bookmark
					// flag counts as bookmarked. The server's read chapter replaces the stored
					// one, and the stored page is reset to 0.
					nGacha_total = UUtil.getInteger(UJson.getString(objJson, "gacha_total", "0"));
					nGacha_my = UUtil.getInteger(UJson.getString(objJson, "gacha_my", "0"));
					
					nSubscriberCnt = UUtil.getInteger(UJson.getString(objJson, "subscriber", "0"));
					
					int nHeart = UUtil.getInteger(UJson.getString(objJson, "heart_point", "0"));
					String strChapterID = UJson.getString(objJson, "read_cid", "0");
					boolean isBookmark = UJson.getString(objJson, "bookmark", "Y").equals("Y");
					
					UPreferences.setBoolean(this, getString(R.string.pref_book_history)+strBookID, isBookmark);
					UPreferences.setString(this, getString(R.string.pref_book_chapter)+strBookID, strChapterID);
					UPreferences.setInt(this, getString(R.string.pref_book_page)+strBookID, 0);
					strSaveChapterID = strChapterID;
					mChapterList = Util.getChapterList(objJson);
					
					// A heart point of zero keeps the gauge read at launch instead of saving zero
					// over it.
					if(nHeart == 0) {
						// 하트가 0인경우, 이전 게이지로 변경
						UPreferences.setInt(this, getString(R.string.pref_book_gauge)+strBookID, nGauge);
					} else {

						UPreferences.setInt(this, getString(R.string.pref_book_gauge)+strBookID, nHeart);
					}
					
					if(iv_bookmark != null) {
						if(isBookmark) {
							iv_bookmark.setImageResource(R.drawable.btn_bm_on);
						} else {
							iv_bookmark.setImageResource(R.drawable.btn_bm_off);
						}
					}
					
				} catch (Exception e) {
					showUDialog(DIALOG_DATA_ERROR);
				}
				
				setGachaDisplay();

				if(mChapterList != null) {
					int nPos = UPreferences.getInt(this, getString(R.string.pref_bookdetail_list));
					mChapterListAdapter = new ChapterListAdapter(this, mChapterList, mBookInfoData);
					mChapterListAdapter.setChapterID();
					lv_list.setAdapter(mChapterListAdapter);

					// 완독하지 않았을 경우, 이어보기 회차 선택하기
					if(UUtil.getInteger(strSaveChapterID) > 0) { // 읽거나, 1화 구매했다고 체크
						int nIdx = 0;
						for(int i=0;i<mChapterList.size();i++) {
							if(mChapterList.get(i).nChapterID == UUtil.getInteger(strSaveChapterID)) {
								nIdx = i;
								break;
							}
						}

						if(!isListInit) {
							lv_list.setSelection(nIdx);
						}
					}
					
					if(isListInit) {
						lv_list.setSelection(nPos);
					}

					setinitData();

				}

			} else if(nTaskId == 17 ) {
				// 작품 정보 
				pb_loading_data.setVisibility(View.GONE);
				try {
					// Reads the book JSON from HttpResultData's data instead of the raw text, then
					// runs the same refresh chain the launch path uses: gacha help, resource
					// version check and language spinner.
					JSONObject objJson = new JSONObject(mResultData.getData());
					if(mBookInfoData == null)
						mBookInfoData = new BookInfoData();
					
					mBookInfoData.setData(objJson);
					// 가챠 도움말을 가져온다.
					setGachaHelp();
					// 리소스 버전 정보
					setResUpgrade();
					// 국가별 스피너 정보 처리
					setSpinner(); 
							
					UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_BOOK", "작품",  mBookInfoData.strBookID+"_"+mBookInfoData.strTitle);

					// A requested sub-screen is opened once, by clicking its button after a delay
					// so the views are laid out; strSub is then cleared so that later info loads
					// do not reopen it.
					if(!TextUtils.isEmpty(strSub)) {
						// 창 열고 나서, 다시 체크하여 창 열기
						new DelayTask(new DelayTask.OnDelayTaskListener() {
							@Override
							public void onDelayComplte(int id) {
								if(!isFinishing()) {
									try {
										if(strSub.equals(getString(R.string.authorlink))) {
											iv_authorbooks.performClick();
										} else if(strSub.equals(getString(R.string.gachalink))) {
											lay_gacha_link.performClick();
										}
									} catch (Exception e) {
									}
									strSub = "";
								}

							}
						}).execute(0, 500);

					}



				} catch (Exception e) {
					showUDialog(DIALOG_DATA_ERROR);
				}

			} else if(nTaskId == 1) {
				// 리스트
				pb_loading_author.setVisibility(View.GONE);
				try {
					JSONArray jsonArray = new JSONArray(strRecvData);
					mList = MyApplication.getInstance().setBookInfo(jsonArray);

					// Drops the current book from the list by comparing numeric ids. The loop
					// breaks right after the removal, so the iterator is never advanced past a
					// changed list.
					for(BookInfoData item : mList) {
						if(UUtil.getInteger(item.strBookID) == UUtil.getInteger(strBookID)) {
							// 현재 선택된 작품 리스트에서는 제거
							mList.remove(item);
							break;
						}
					}

					mAuthorBookListAdapter = new AuthorBookListAdapter(this, mGlide, mList);
					hv_authorbook.setAdapter(BookDetailActivity.this, mAuthorBookListAdapter);
					mAuthorBookListAdapter.setOnItemClickListener(new AuthorBookListAdapter.OnItemClickListener() {
						@Override
						public void onItemClick(int position) {
							// Choosing another book swaps the current book and id, clears the list
							// and reruns initDisplay; with strBookID set, initDisplay refetches
							// the book info and chapters for it.
							if(mList != null && position < mList.size()) {
								if(UUtil.getInteger(mBookInfoData.strBookID) == UUtil.getInteger(mList.get(position).strBookID))
									return;

								mBookInfoData = mList.get(position);
								strBookID = mList.get(position).strBookID;
								mList.clear();
								initDisplay();
							}
						}
					});

					lay_authorbooklist_item.startAnimation(ani_right_in); 


				} catch (Exception e) {
					showUDialog(DIALOG_DATA_ERROR);
				}

			} else if(nTaskId == 40) {
				// 북마크
				pb_loading_data.setVisibility(View.GONE);

			} else if(nTaskId == 60) {
				try {
					JSONObject objJson = new JSONObject(strRecvData);
					// An empty or missing review count hides the badge instead of showing zero.
					String nReviewCount = UJson.getString(objJson, "reviewcount", "");
					if(TextUtils.isEmpty(nReviewCount)) {
						tv_review_count.setVisibility(View.GONE);
					} else {
						tv_review_count.setText(nReviewCount);
						tv_review_count.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {}
			}

		} else {
			// Failures of the bookmark request are silent; only its spinner is hidden, and the
			// preference flip done at tap time stays.
			if(nTaskId != 40) {
				if(mResultData.getCode().equals("-1100")) {
					showUDialog(DIALOG_DISCONNECT);
				} else if(mResultData.getCode().equals("-1200")) {
					showUDialog(DIALOG_TIMEOUT);
				} else {
					showUDialog(DIALOG_DATA_ERROR);
				}
			} else {
				pb_loading_data.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
		// Acts only on a real change of language. It clears the chapter list right away, then
		// applies the new locale, refreshes the texts and requests chapters in that language after
		// a short delay.
		if(nPosition != position) {
			nPosition = position;
			if(mChapterListAdapter != null)
				mChapterListAdapter.clear();

			// 선택한 국가로 회차 정보 다시 조회
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					LocaleData item = (LocaleData)mSpinnerFlagAdapter.getItem(position);
					Configuration config = new Configuration();
					strLocaleCode = item.strCode;
					Util.setLocale(BookDetailActivity.this, strLocaleCode);
					setinitData();
					getResources().updateConfiguration(config, getResources().getDisplayMetrics());
					sendChapter(mBookInfoData.strBookID, item.strCode);
				}
			}, 30);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	@Override
	public void onPlayerState(UMediaPlayer player, int state) {}

	public class DeleteTask extends AsyncTask<BookInfoData, Boolean, Boolean> { 

		private BookInfoData item;

		@Override
		protected Boolean doInBackground(BookInfoData... params) {
			// Any exception during deletion returns false, and then onPostExecute shows no toast
			// and does no refresh.
			try {
				item = params[0]; 

				UFile.deleteFile(new File(UDefine.BASE_PATH(BookDetailActivity.this, item.strBookID)));

			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The toast says update when the deletion came from setResUpgrade and delete
			// otherwise; setinitData then shows the new folder size, or hides it once the folder
			// is gone.
			if(mBookInfoData != null && result) {
				if(isResUpgrade) {
					Util.showToast(BookDetailActivity.this, R.string.toast_res_update);
					isResUpgrade = false;
				} else {
					Util.showToast(BookDetailActivity.this, R.string.toast_res_delete);
				}

				// 삭제 완료 후 삭제 용량 표시
				setinitData();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
