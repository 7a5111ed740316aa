/*
 * Shows a review-reward popup whose coin amount, title and text come from preferences, and closes
 * at once if any is missing. Tapping WRITE sends request 43, opens the store page and records the
 * time. When the user returns, onResume checks whether the configured wait has passed and then
 * sends request 42 to claim the reward, or else shows a reminder toast. onHttpResult decodes each
 * reply and shows a toast per server state. Every finish also clears the review-event preference
 * flag.
 */
package com.brivirio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UJson;
import com.jijon.util.UPreferences;

import org.json.JSONObject;

public class ReviewEventActivity extends GoogleAnalyticsActivity implements HttpMultiTask.OnHttpTaskResultListener{
	
	private RelativeLayout lay_loading;
	
	private long reviewtime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_event);
		
		int coin = UPreferences.getInt(this, getString(R.string.pref_review_event_coin));
		String title = UPreferences.getString(this, getString(R.string.pref_review_event_title));
		String text = UPreferences.getString(this, getString(R.string.pref_review_event_text));
		
		// The popup needs all three stored values; a zero coin amount counts as missing.
		if(TextUtils.isEmpty(title) || TextUtils.isEmpty(text) || coin == 0) {
			finish();
			return;
		}
		
		lay_loading = (RelativeLayout) findViewById(R.id.lay_loading);
		((TextView)findViewById(R.id.tv_review_write)).setText(getString(R.string.dialog_review_write));
		((TextView)findViewById(R.id.tv_title)).setText(title);
		((TextView)findViewById(R.id.tv_text)).setText(text);
		
		// When isCheckPremissions returns true the popup closes before any request can be sent.
		if(isCheckPremissions()) {
			finish();
			return;
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// reviewtime is non-zero only after WRITE was tapped. Example: tapped at 10000 ms with a
		// wait of 30000 ms, a return at 45000 passes 40000 and sends request 42, while a return at
		// 35000 only shows the toast.
		if(reviewtime > 0) {
			if(System.currentTimeMillis() > reviewtime + UPreferences.getInt(this, getString(R.string.pref_review_event_time))) {
				lay_loading.setVisibility(View.VISIBLE);
				
				HttpMultiTask task = new HttpMultiTask(this, 42);
				task.setOnHttpTaskResultListener(this);
				task.execute(getString(R.string.url_review_reg), new HttpProtocol().getReviewReg(this, false));
			}
			else {
				showToast(getString(R.string.toast_review_write));
			}
			// Cleared so that later resumes do not resend the claim or repeat the toast until
			// WRITE is tapped again.
			reviewtime = 0;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.ani_popup_out);
		UPreferences.setBoolean(this, getString(R.string.pref_review_event), false);
	}
	
	public void onClicked(View v) {
		String strTag = (String)v.getTag();
		if(!TextUtils.isEmpty(strTag)) {
			// Request 43 is sent before the store page opens, and the time is recorded after it,
			// so the wait is measured from the tap.
			if(strTag.equals("WRITE")) {
				HttpMultiTask task = new HttpMultiTask(this, 43);
				task.setOnHttpTaskResultListener(this);
				task.execute(getString(R.string.url_review_reg), new HttpProtocol().getReviewReg(this, true));
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));
				startActivity(intent);
				reviewtime = System.currentTimeMillis();
			}
			else if(strTag.equals("FINISH")) {
				finish();
			}
		}
	}
	
	private void showToast(String text) {
		Util.showToast(this, text);
	}

	@Override
	public void onHttpResult(int httpNumber, String url, byte[] data) {
		lay_loading.setVisibility(View.GONE);
		
		HttpResultData result = new HttpResultData();
		String strResult = new String(data);
		try {
			byte[] decode = Base64.decode(data, Base64.DEFAULT);
			if(decode != null) {
				strResult = new String(Util.getByteDecrypt(decode));
			}
		} catch (Exception e) {
		}
		
		// A reply that HttpResultData cannot parse produces an error toast only for the reward
		// claim (42); request 43 fails silently.
		try {
			result.setData(strResult);
		} catch (Exception e) {
			if(httpNumber == 42) {
				showToast(getString(R.string.toast_review_error));
			}
			return;
		}
		
		if(result.getCode().equals("0")) {
			try {
				JSONObject jsonData = new JSONObject(strResult);
				String result_api = UJson.getString(jsonData, "state", "");
				// Reply states for the claim: success stores coin data, while duplicate and finish
				// close the popup; nomember closes without setting the flag itself; any other
				// state leaves the popup open with an error toast.
				if(httpNumber == 42) {
					if(result_api.equals("success")) {
						UDefine.setCoinData(jsonData);
						showToast(getString(R.string.toast_review_completed));
						UPreferences.setBoolean(this, getString(R.string.pref_review_event), false);
						finish();
					}
					else if(result_api.equals("duplicate")) {
						showToast(getString(R.string.toast_review_duplicate));
						UPreferences.setBoolean(this, getString(R.string.pref_review_event), false);
						finish();
					}
					else if(result_api.equals("finish")) {
						showToast(getString(R.string.toast_review_finish));
						UPreferences.setBoolean(this, getString(R.string.pref_review_event), false);
						finish();
					}
					else if(result_api.equals("nomember")) {
						showToast(getString(R.string.toast_review_nomember));
						finish();
					}
					else {
						showToast(getString(R.string.toast_review_error));
					}
				}
				else {
					if(result_api.equals("duplicate")) {
						showToast(getString(R.string.toast_review_duplicate));
						UPreferences.setBoolean(this, getString(R.string.pref_review_event), false);
						finish();
					}
				}
			} catch (Exception e) {
				if(httpNumber == 42) {
					showToast(getString(R.string.toast_review_error));
				}
			}
		}
		else {
			if(httpNumber == 42) {
				showToast(getString(R.string.toast_review_error));
			}
		}
	}
}
