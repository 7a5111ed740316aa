/*
 * Shows a book's reviews page by page with a box for writing a new review and a native ad panel.
 * Pages load through request 64, the first in onCreate and each next one when scrolling nears the
 * end of the list. Posting a review uses request 65, and on success the list is cleared and
 * reloaded from page 1. Closing the ad reports it with request 68. The flags isSendList and
 * isSendWrite allow one list request and one write request at a time; onHttpResult clears them
 * when a reply arrives.
 */
package com.brivirio.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirio.adapter.ReviewListAdapter;
import com.brivirio.controller.AdNativeControl;
import com.brivirio.data.ReviewData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UGoogleAnalytics;
import com.brivirio.util.Util;
import com.bumptech.glide.Glide;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UJson;
import com.jijon.util.UUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewListActivity extends GoogleAnalyticsActivity implements HttpMultiTask.OnHttpTaskResultListener {
	
	private FrameLayout lay_adview;
	private RelativeLayout lay_send;
	private EditText et_review;
	private ListView lv_review;
	
	private final int AD_SAME_COUNT = 3;
	private String strBid = "", strTitle = "";
	/**
	 * nPage is the last page confirmed by a successful reply, while nSendPage is the page of the
	 * request in flight; nPage takes that value only once the reply's code is "0".
	 */
	private int nPage = 0, nSendPage = 0;
	private boolean isSendList, isSendWrite;
	
	private ReviewListAdapter mReviewListAdapter;
	private AdNativeControl mNativeAdControl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle mBundle = getIntent().getExtras();
		if(mBundle != null) {
			strTitle = mBundle.getString(getString(R.string.extra_webview_title));
			strBid = mBundle.getString(getString(R.string.extra_bookid));
		}
		
		setContentView(R.layout.activity_review_list);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);

		mReviewListAdapter = new ReviewListAdapter(this, Glide.with(this), new ArrayList<ReviewData>());
		
		lay_send = (RelativeLayout) findViewById(R.id.lay_send);
		et_review = (EditText) findViewById(R.id.et_write);
		et_review.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int nSize = 0;
				try {
					// The byte length in EUC-KR decides the send button color: zero bytes gives
					// gray and anything else gives blue. An encoding exception leaves nSize at 0,
					// so it also gives gray.
					nSize = s.toString().getBytes("EUC-KR").length;
				} catch (Exception e) {
				}
				if(nSize == 0)
					lay_send.setBackgroundColor(Color.parseColor("#CECECE"));
				else
					lay_send.setBackgroundColor(Color.parseColor("#5BC2E0"));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		lv_review = (ListView) findViewById(R.id.lv_reviewlist);
		lv_review.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: with 30 items, first visible 20 and 7 visible, 27 > 26 requests page
				// nPage + 1. An empty list never triggers this, which is why onCreate loads page 1
				// itself.
				if(!isSendList && totalItemCount > 0)
				if(firstVisibleItem + visibleItemCount > totalItemCount - 4) {
					sendAdd();
				}
			}
		});
		lv_review.setAdapter(mReviewListAdapter);
		
		// The title is set before the book ID check, using the app name when no title extra was
		// given.
		if(TextUtils.isEmpty(strTitle)) {
			tv_title.setText(getString(R.string.popup_title, getString(com.tnkfactory.framework.R.string.app_name) + " "));
		}
		else tv_title.setText(getString(R.string.popup_title, strTitle + " "));
		
		// These early returns skip the ad setup, leaving mNativeAdControl null; onPause, onResume
		// and finish check for that.
		if(TextUtils.isEmpty(strBid)) {
			finish();
			return;
		}
		else if(isCheckPremissions()) {
			finish();
			return;
		}
		else sendReviewList(1);

		lay_adview = (FrameLayout) findViewById(R.id.lay_adView);
		// Only onAdClose does anything: it reports the closed ad through sendAd.
		mNativeAdControl = new AdNativeControl(this, this, lay_adview, R.layout.ad_review_unified, new AdNativeControl.OnAdNativeListener() {
			@Override
			public void onLoadCompleted() {
			}

			@Override
			public void onAdAllRead(String text) {
			}

			@Override
			public void onAdClose(boolean isClose) {
				sendAd();
			}

			@Override
			public void onAdRead(String text) {
			}
		});
		mNativeAdControl.setViewTime(1000);
	}
	
	@Override
	protected void onPause() {
		if(mNativeAdControl != null)
			mNativeAdControl.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if(mNativeAdControl != null)
			mNativeAdControl.onResume();
		super.onResume();
	}
	
	@Override
	public void finish() {
		if(mNativeAdControl != null)
			mNativeAdControl.ad_destroy();

		UUtil.disableKeyboard(this, et_review);
		Util.glideClearMemory(this);

		super.finish();
		overridePendingTransition(0, R.anim.ani_popup_out);
	}
	
	public void onClicked(View v) {
		String strTag = (String)v.getTag();
		if(strTag != null) {
			if(strTag.equals("FINISH"))
				finish();
			else if(strTag.equals("BACK"))
				onBackPressed();
			else if(strTag.equals("WRITE")) {
				String strContent = et_review.getText().toString();
				if(!TextUtils.isEmpty(strContent))
					sendReviewWrite(strContent);
			}
		}
	}
	
	/**
	 * Parsing stops at the first element that throws, and the items built before it are still
	 * returned.
	 */
	private List<ReviewData> getReviewData(JSONArray arrData) {
		List<ReviewData> itemData = new ArrayList<ReviewData>();
		
		try {
			for(int i = 0; i < arrData.length(); i++) {
				ReviewData data = new ReviewData();
				data.setData(arrData.getJSONObject(i));
				itemData.add(data);
			}
		} catch (Exception e) {
		}
		
		return itemData;
	}
	
	private void sendAd() {
		UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_AD", "광고", "네이티브_리뷰");
		
		HttpMultiTask task = new HttpMultiTask(this, 68);
		task.setOnHttpTaskResultListener(this);
		task.execute(getString(R.string.url_reg_ad_review), new HttpProtocol().getRegAdNative(this, mNativeAdControl.getHeadLine(), mNativeAdControl.getCalltoAction(), "N"));
	}
	
	private void sendAdd() {
		sendReviewList(nPage + 1);
	}

	/**
	 * Requests 30 reviews per page; a call while a list request is in flight does nothing,
	 * including the reload after a write.
	 */
	private void sendReviewList(int nPage) {
		if(!isSendList) {
			this.nSendPage = nPage;
			isSendList = true;
			HttpMultiTask task = new HttpMultiTask(this, 64);
			task.setOnHttpTaskResultListener(this);
			task.execute(getString(R.string.url_review_list), new HttpProtocol().getReviewList(this, strBid, nPage, 30));
		}
	}
	
	private void sendReviewWrite(String content) {
		if(!TextUtils.isEmpty(content)) {
			
			System.err.println("isSendWrite : " + isSendWrite);
			// Blocks a second post until the reply to the first one clears the flag.
			if(!isSendWrite) {
				isSendWrite = true;
				
				UUtil.disableKeyboard(this, et_review);
				
				HttpMultiTask task = new HttpMultiTask(this, 65);
				task.setOnHttpTaskResultListener(this);
				task.execute(getString(R.string.url_review_register), new HttpProtocol().getReviewRegister(this, strBid, content));
			}
		}
	}

	@Override
	public void onHttpResult(int httpNumber, String url, byte[] data) {
		HttpResultData result = new HttpResultData();
		// If Base64 decoding or decryption throws, strResult falls back to the raw response text.
		String strResult = new String(data);
		try {
			byte[] decode = Base64.decode(data, Base64.DEFAULT);
			if(decode != null) {
				strResult = new String(Util.getByteDecrypt(decode));
			}
		} catch (Exception e) {
		}
		try {
			result.setData(strResult);
		} catch (Exception e) {
			// Clears the matching flag before returning, so a reply that cannot be parsed does not
			// block later loads or posts.
			if(httpNumber == 64)
				isSendList = false;
			else if(httpNumber == 65)
				isSendWrite = false;
			return;
		}

		if(result.getCode().equals("0")) {
			try {
				if(httpNumber == 64) {
					// Commits the page even when the state is not "success", so the next scroll
					// asks for the page after it.
					nPage = nSendPage;
					
					JSONObject jsonData = new JSONObject(strResult);
					if(mNativeAdControl != null)
						mNativeAdControl.setReadHeadLine(strResult);
					String result_api = UJson.getString(jsonData, "state", "");
					if(result_api.equals("success")) {
						String strUrl = UJson.getString(jsonData, "url", "");
						JSONArray arrList = UJson.getJSONArray(jsonData, "review");
						
						if(mReviewListAdapter != null) {
							mReviewListAdapter.setUrl(strUrl);
							
							// The adapter receives the image URL on every successful page, but
							// items are appended only when the array is non-empty.
							if(arrList != null && arrList.length() > 0) {
								mReviewListAdapter.add(getReviewData(arrList));
							}
						}
					}
				}
				else if(httpNumber == 65) {
					JSONObject jsonData = new JSONObject(strResult);
					String result_api = UJson.getString(jsonData, "state", "");
					String msg = UJson.getString(jsonData, "msg", "");
					
					// A successful post empties the box and the list and then reloads page 1; the
					// server's msg is shown whatever the state.
					if(result_api.equals("success")) {
						et_review.setText("");
						if(mReviewListAdapter != null)
							mReviewListAdapter.clear();
						nPage = 1;
						sendReviewList(nPage);
					}
					Util.showToast(this, msg);
				}
			} catch (Exception e) {
			}
		}

		// Reached after every reply whose code was parsed, so a failed page (non-"0" code) can be
		// asked for again on the next scroll.
		if(httpNumber == 64)
			isSendList = false;
		else if(httpNumber == 65)
			isSendWrite = false;
	}
}
