/*
 * Shows a popup screen whose content is chosen by a menu-type extra: a My Page view built after
 * fetching the user's coins, or a paged history list. onCreate sends the first request, and
 * onHttpResult decodes each reply, stores its text or coin data, and calls selectFragment to put
 * the matching fragment into lay_content. History paging shares isSend, isLastList and nNextPage
 * between sendHistory, the reply handler and FragmentHistory's calls to sendHistoryAdd. Data reset
 * and account leave go through a confirm dialog, a request with tag 49, and a local wipe of files,
 * preferences and database rows when the server reports success.
 */
package com.brivirio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.brivirio.data.HistoryData;
import com.brivirio.fragment.FragmentHistory;
import com.brivirio.fragment.FragmentMyPage;
import com.brivirio.fragment.FragmentTextView;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.util.db.DatabaseManager;
import com.brivirio.view.UDialog;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UFile;
import com.jijon.util.UJson;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as both the UDialog button listener and the HttpMultiTask result listener, so all replies
 * and dialog buttons come back into onClick and onHttpResult.
 */
public class MenuDetailActivity extends GoogleAnalyticsActivity implements UDialog.UDialogClickListener, HttpMultiTask.OnHttpTaskResultListener {
	public static final String MENU_MY_PAGE = "MYPAGE";
	public static final String MENU_HISTORY = "HISTORY";
	
	/**
	 * Dialog type codes; showUDialog stores the chosen one in nDialogType so onClick can tell
	 * which dialog a button press belongs to.
	 */
	private final int DIALOG_TIMEOUT = 1;
	private final int DIALOG_DATA_ERROR = 2;
	private final int DIALOG_DISCONNECT = 3;
	public final int DIALOG_NO_DATA = 4;
	public final int DIALOG_INAPP_INIT_FAIL = 6;
	public final int DIALOG_INAPP_BUY_FAIL = 7;
	public final int DIALOG_DATA_INIT = 8;
	public final int DIALOG_DATA_INIT_COMPLETE = 9;
	public final int DIALOG_LEAVE = 10;
	public final int DIALOG_LEAVE_COMPLETE = 11;
	private int nDialogType;
	
	private UDialog mUDialog;
	
	private String strType;
	/**
	 * Screen width in pixels minus 150dp, handed to FragmentTextView as its layout width.
	 */
	private float displayWidth;	//디스플레이 사이즈
	
	private ProgressBar pb_loading;
	
	private FragmentTextView mFragmentTextShow;
	private FragmentMyPage mFragmentMyPage;
	private FragmentHistory mFragmentHistory;
	
	private TextView tv_title;
	
	private String strText;
	private ImageView iv_blind;						//블라인드 페이지
	private Animation ani_alpha_blind_show;			//블라인드 페이지 보여줌.
	private Animation ani_alpha_blind_hide;			//블라인드 페이지 숨김.
	
	/**
	 * Set once a history page comes back with fewer than 50 items; after that sendHistory sends
	 * nothing.
	 */
	public boolean isLastList;		//마지막 페이지까지 받았는지 여부
	/**
	 * True while a history request is outstanding, so a second page request cannot overlap it.
	 */
	private boolean isSend;
	private int nNextPage;
	
	/**
	 * Created only when a reset or leave succeeds, and released again on the next onResume.
	 */
	private DatabaseManager mDatabaseManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup_guide);
		
		mUDialog = new UDialog(this, true);
		mUDialog.setUDialogClickListener(this);
		
		Bundle mBundle = getIntent().getExtras();
        // Without extras strType stays null.
        if (mBundle != null) strType = mBundle.getString(getString(R.string.extra_menu_type));
        
		DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
		// Example: a 1080 px wide screen at density 3 gives 1080 - 450 = 630 px.
		displayWidth = mDisplayMetrics.widthPixels - UUtil.getDptoPx(this, 150);
		
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		iv_blind = (ImageView) findViewById(R.id.iv_blind);
		ani_alpha_blind_show = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_alpha_show);
		ani_alpha_blind_hide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_alpha_hide);
		
	    // When the permission check returns true the screen closes at once and no request is sent.
	    if (isCheckPremissions()) this.finish();
	    else if (strType.equals(MENU_MY_PAGE)) {
	    	tv_title.setText(getString(R.string.popup_title, getString(R.string.menu_text_mypage)));
	    	sendCoin();
	    } else if (strType.equals(MENU_HISTORY)) {
	    	// History always starts from page 1; sendHistory moves nNextPage on to 2.
	    	sendHistory(1);
	    	tv_title.setText(getString(R.string.popup_title, getString(R.string.menu_text_history)));
	    }
	}
	
	@Override
	protected void onPause() {		// 블라인드페이지 보여줌.
		if (iv_blind != null) {
			iv_blind.setVisibility(View.VISIBLE);
			iv_blind.startAnimation(ani_alpha_blind_show);
		}
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Releases the database helper left from a previous reset so a new one is built on demand.
		if (mDatabaseManager != null) mDatabaseManager.destroy();
		mDatabaseManager = null;
		
		// My Page asks for the coin balance again each time the screen returns to the front, so
		// the shown values follow purchases made elsewhere.
		if (strType.equals(MENU_MY_PAGE)) sendCoin();
		
		if (iv_blind != null && iv_blind.getVisibility() == View.VISIBLE) {		// 블라인드페이지 감추고 블라인드밖으로 애니메이션처리함.
			iv_blind.setVisibility(View.INVISIBLE);
			iv_blind.startAnimation(ani_alpha_blind_hide);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the exit uses ani_popup_out, with no enter animation for the
		// screen underneath.
		overridePendingTransition(0, R.anim.ani_popup_out);
	}
	
	//Select Fragment
	public void selectFragment() {
		// Skips the transaction when a reply arrives after the screen has started closing.
		if (isFinishing()) return;

		FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();

		if (strType.equals(MENU_MY_PAGE)) {
			if (mFragmentMyPage == null) mFragmentMyPage = new FragmentMyPage();
			// Marks the My Page fragment to reload each time, so it shows the coin data just
			// stored in UDefine.
			mFragmentMyPage.setReLoad();
			mFragmentTransaction.replace(R.id.lay_content, mFragmentMyPage);
		} else if (strType.equals(MENU_HISTORY)) {
			// The history fragment is built only from the first page; later pages reach it through
			// setData in onHttpResult. If strText cannot be parsed, the exception is dropped and
			// the fragment is shown without data.
			if (mFragmentHistory == null) {
				mFragmentHistory = new FragmentHistory();
				try {
					JSONArray mArray = new JSONArray(strText);
					// Fewer than 50 entries marks the last page; for example, 30 entries set
					// isLastList and stop further paging.
					if (mArray.length() < 50) isLastList = true;
					
					for (int i=0; i<mArray.length(); i++) {
						HistoryData mHistoryData = new HistoryData();
						mHistoryData.setData(mArray.getJSONObject(i));
						// Records each listed book as seen under the preference key
						// pref_book_history followed by its book ID.
						UPreferences.setBoolean(this, getString(R.string.pref_book_history) + mHistoryData.strBookID, true);
					}
					
					mFragmentHistory.setData(mArray);
				} catch (Exception e) {}
			}
			
			mFragmentTransaction.replace(R.id.lay_content, mFragmentHistory);
		} else {
			// Any other menu type shows strText as plain text. The fragment is built once and
			// keeps the text it was first given.
			if (mFragmentTextShow == null) {
				mFragmentTextShow = new FragmentTextView();
				mFragmentTextShow.setInitData(displayWidth, strText);
			}
			
			mFragmentTransaction.replace(R.id.lay_content, mFragmentTextShow);
		}
		
		// Allows the commit even after the state has been saved, because replies can arrive after
		// onPause.
		mFragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * 로딩중인가요?
	 * @return boolean
	 */
	public boolean isLoading() {
		// The progress bar doubles as the busy flag; onClicked ignores taps while it is visible.
		if (pb_loading.getVisibility() == View.VISIBLE) return true;
		else return false;
	}
	
	/**
	 * 보유한 코인 확인
	 */
	private void sendCoin() {
		pb_loading.setVisibility(View.VISIBLE);
		
		// Tag 9 marks the coin reply; onHttpResult sends any successful reply with an unlisted tag
		// down the coin branch.
		HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, 9);
		mHttpMultiTask.setOnHttpTaskResultListener(this);
		mHttpMultiTask.execute(UUtil.getString(this, R.string.url_user_coin), new HttpProtocol().getDeviceId(this));
	}
	
	/**
	 * 히스토리 리스트
	 * @param nPage	현재 페이지
	 */
	private void sendHistory(int nPage) {
		// Ignored while a page is in flight or the list is complete. nNextPage is advanced before
		// the reply arrives; for example, sendHistory(1) sets it to 2.
		if (isSend || isLastList) return;
		
		isSend = true;
		nNextPage = nPage + 1;
		
		pb_loading.setVisibility(View.VISIBLE);

		HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, 20);
		mHttpMultiTask.setOnHttpTaskResultListener(this);
		// Tag 20 routes the reply to the history branch; the page number goes into the request
		// body.
		mHttpMultiTask.execute(UUtil.getString(this, R.string.url_history), new HttpProtocol().getUserDataList(this, nPage, ""));
	}
	
	/**
	 * 데이터 초기화 처리
	 * @param nDeviceDeleteType		0: 데이터 초기화
	 * 								1: 탈퇴
	 */
	public void sendLeave(int nDeviceDeleteType) {
		pb_loading.setVisibility(View.VISIBLE);
		
		HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, 49);
		mHttpMultiTask.setOnHttpTaskResultListener(this);
		// Tag 49 routes the reply to the wipe branch; the server's "type" field later decides
		// which completion dialog follows.
		mHttpMultiTask.execute(UUtil.getString(this, R.string.url_leave), new HttpProtocol().getLeave(this, nDeviceDeleteType));
	}
	
	/** FragmentHistory에서 데이터 추가요청이 오면...... data get...... */
	public void sendHistoryAdd() {
		// Requests the page that was recorded when the previous request was sent.
		sendHistory(nNextPage);
	}
	
	/** 프로그레스바 숨김. */
	public void hideProgressBar() {
		pb_loading.setVisibility(View.GONE);
	}
	
	public void showUDialog(int type) {
		nDialogType = type;
		// Title defaults to the notice text; the reset and leave dialogs replace it with their own
		// button label.
		String body = UUtil.getString(this, R.string.dialog_noti);
		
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
		case DIALOG_NO_DATA:
			mUDialog.setText(getString(R.string.dialog_data_load_error));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;
		case DIALOG_INAPP_INIT_FAIL:
			mUDialog.setText(getString(R.string.dialog_inapp_init_fail));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;
		case DIALOG_INAPP_BUY_FAIL:
			mUDialog.setText(getString(R.string.dialog_inapp_buy_fail));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;
		case DIALOG_DATA_INIT:
			body = UUtil.getString(this, R.string.btn_init);
			mUDialog.setText(getString(R.string.dialog_data_init));
			mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.btn_init));
			break;
		case DIALOG_DATA_INIT_COMPLETE:
			body = UUtil.getString(this, R.string.btn_init);
			mUDialog.setText(getString(R.string.dialog_data_init_complete));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;
		case DIALOG_LEAVE:
			body = UUtil.getString(this, R.string.btn_leave);
			// The leave warning shows the total of paid and free coins and the total of paid and
			// free lips held.
			mUDialog.setText(getString(R.string.dialog_leave, (UDefine.USER_COIN + UDefine.USER_FREE_COIN), (UDefine.USER_LIPS + UDefine.USER_FREE_LIPS)));
			mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.btn_leave));
			break;
		case DIALOG_LEAVE_COMPLETE:
			body = UUtil.getString(this, R.string.btn_leave);
			mUDialog.setText(getString(R.string.dialog_leave_complete));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;
		}
		
		mUDialog.setTitle(body);
		// The dialog cannot be dismissed without pressing a button, so onClick always decides what
		// happens next.
		mUDialog.setCancel(false);
		mUDialog.showDialog();
	}
	
	@Override
	public void onClick(UDialog dialog, int which) {
		// Button 3 is handled for the one-button dialogs, and button 2 is the action button of the
		// two-button reset and leave dialogs; cancel does nothing.
		if (which == 3) {
			switch (nDialogType) {
			case DIALOG_TIMEOUT:
			case DIALOG_DATA_ERROR:
			case DIALOG_DISCONNECT:
			case DIALOG_NO_DATA:
			case DIALOG_INAPP_INIT_FAIL:
				// Error dialogs close the popup, since it has no content to show.
				finish();
				break;
			case DIALOG_DATA_INIT_COMPLETE:
				// After a data reset the app is closed and RemoteStartActivity is started fresh; after
				// leaving, the app only closes.
				appFinish();
				startActivity(new Intent(MenuDetailActivity.this, RemoteStartActivity.class));
				break;
			case DIALOG_LEAVE_COMPLETE:
				appFinish();
				break;
			}
		} else if (which == 1) {
			switch (nDialogType) {
			case DIALOG_INAPP_BUY_FAIL:
				break;
			}
		} else if (which == 2) {
			switch (nDialogType) {
			case DIALOG_DATA_INIT:
				// 0 asks the server only to reset the data.
				sendLeave(0);
				break;
			case DIALOG_LEAVE:
				sendLeave(1);		// 탈퇴
				
				
				break;
			}
		}
	}
	
	public void onClicked(View v) {
		String strTag = (String) v.getTag();
		// Views without a tag and taps made during loading are ignored.
		if (isLoading() || strTag == null) return;
		
		if (strTag.equals("FINISH")) finish();
		else if (strTag.equals("BACK")) onBackPressed();
	}
	
	@Override
	public void onHttpResult(int tag, String url, byte[] resultData) {
		hideProgressBar();
		HttpResultData result = new HttpResultData();
		String strResult = new String(resultData);
		
		// Only tags 9, 20 and 49 are Base64-decoded and then decrypted. If either step throws,
		// strResult keeps the raw reply text.
		if (tag == 9 || tag == 20 || tag == 49) {
			pb_loading.setVisibility(View.GONE);
			
			try {
				byte[] byteDecrypt = Base64.decode(resultData, Base64.DEFAULT);
				if (byteDecrypt != null) strResult = new String(Util.getByteDecrypt(byteDecrypt));
			} catch (Exception e) {}
		}
		
		try {
			// A reply that HttpResultData cannot parse is treated as a lost connection and nothing
			// else runs.
			result.setData(strResult);
		} catch (Exception e) {
			showUDialog(DIALOG_DISCONNECT);
			return;
		}
		
		// Code "0" is success; "-1100" maps to the disconnect dialog, "-1200" to the timeout
		// dialog, and anything else to the data-error dialog.
		if (result.getCode().equals("0")) {
			if (tag == 8) {
				try {
					JSONObject mJsonObject = new JSONObject(result.getData());
					// Text comes from the "txt" key, with an empty string when the key is missing
					// or the JSON is invalid.
					strText = UJson.getString(mJsonObject, "txt", "");
				} catch (Exception e) {}
				
				if (TextUtils.isEmpty(strText)) strText = "";
				selectFragment();
				
			} else if (tag == 14) {
				strText = result.getData();
				if (TextUtils.isEmpty(strText)) showUDialog(DIALOG_NO_DATA);
				else selectFragment();
				
			// 히스토리
			} else if (tag == 20) {
				// Cleared before parsing so the fragment can ask for the next page even if this
				// one fails.
				isSend = false;
				strText = result.getData();
				try {
					// An empty reply parses as "[]", so its length 0 is under 50 and it also ends
					// the list.
					JSONArray mArray = new JSONArray(TextUtils.isEmpty(strText) ? "[]" : strText);
					if (mArray.length() < 50) isLastList = true;
					if (TextUtils.isEmpty(strText)) {
						// Undoes the advance made by sendHistory; for example, a request for page
						// 3 set nNextPage to 4, and it returns to 3.
						nNextPage--;
						// A later empty page only ends the list.
						if (mFragmentHistory == null) showUDialog(DIALOG_NO_DATA);
					} else {
						// The first page goes through selectFragment, which parses strText again.
						// Later pages are passed to the existing fragment.
						if (mFragmentHistory == null) selectFragment();
						else mFragmentHistory.setData(mArray);
					}
				} catch (Exception e) {
					// An unparseable page stops paging.
					isLastList = true;
				}
				
			// 데이터 초기화
			} else if (tag == 49) {
				try {
					JSONObject mJsonObject = new JSONObject(result.getData());
					// A missing "state" reads as "error", which leads to the data-error dialog.
					String state = UJson.getString(mJsonObject, "state", "error");
					int type = UJson.getInt(mJsonObject, "type", 0);	//1이면 탈퇴 완료
					
					if (state.equals("success")) {
						// On success the app's external files folder, all preferences and all
						// database rows are removed before the result dialog is shown.
						if (getExternalFilesDir(null) != null) UFile.deleteFile(new File(getExternalFilesDir(null).getPath()));
						UPreferences.clear(this);
						
						if (mDatabaseManager == null) mDatabaseManager = new DatabaseManager(this);
						mDatabaseManager.allDelete();
						if (type == 1) showUDialog(DIALOG_LEAVE_COMPLETE);
						else showUDialog(DIALOG_DATA_INIT_COMPLETE);
					} else showUDialog(DIALOG_DATA_ERROR);
				} catch (Exception e) {
					showUDialog(DIALOG_DATA_ERROR);
				}
				
			// 코인 확인
			} else {
				try {
					JSONObject mJsonObject = new JSONObject(result.getData());
					// Stores the coin balances in UDefine; the fragment is shown even when parsing
					// fails, using whatever values UDefine already holds.
					UDefine.setCoinData(mJsonObject);
				} catch (Exception e) {}
				
				selectFragment();
			}
		} else if (result.getCode().equals("-1100")) showUDialog(DIALOG_DISCONNECT);
		else if (result.getCode().equals("-1200")) showUDialog(DIALOG_TIMEOUT);
		else showUDialog(DIALOG_DATA_ERROR);
	}
	
}
