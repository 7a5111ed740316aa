/*
 * Works as a launch entry point for push notifications and deep links. It reads push extras from
 * the intent, logs the push touch to the server, and lets a data URI's query parameters replace
 * the book ID and type. It then routes on the type to LogoActivity, SmsFragmentActivity, a
 * broadcast or BookDetailActivity. It sets isFinished at the end of onCreate, so the onResume that
 * follows closes this screen and leaves only the routed target.
 */
package com.brivirio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivirio.controller.AdNativeControl;
import com.brivirio.http.HttpProtocol;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

public class RemoteStartActivity extends GoogleAnalyticsActivity {

	private String strPushID;
	private String strBookID;
	private String strName;
	private String strType;
	private boolean isFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new AdNativeControl(this);
		UUtil.getFirstDevicesUUID(this);

		Bundle mBundle = getIntent().getExtras();
		UUtil.getDisplayInfo(this);
		
		// Resets the stored episode count to 0 on every launch through this screen, whether it
		// came from a push or a link.
		UPreferences.setInt(this, getString(R.string.pref_episode_count), 0);

		// Extras are absent when the activity is opened by a link without them, so the four fields
		// stay null in that case.
		if(mBundle != null) {
			strPushID = mBundle.getString(getString(R.string.extra_push_id));
			strBookID = mBundle.getString(getString(R.string.extra_bookid));
			strName = mBundle.getString(getString(R.string.extra_cter_name));
			strType = mBundle.getString(getString(R.string.extra_push_type));
		}

		// The touch is logged only when UUtil.getInteger of the push ID is greater than zero, as
		// request 74 with the fixed label "push_touch".
		if(UUtil.getInteger(strPushID) > 0) {
			new HttpMultiTask(this, 74).execute(getString(R.string.url_push_log)
					, new HttpProtocol().getPushLog(this, strType, strPushID, "push_touch"));
		}

		Intent intent = getIntent();
		Uri url = intent.getData();
		// A data URI overrides both values read from the extras; getQueryParameter returns null
		// for a missing key, so a link without "type" sends the flow to LogoActivity.
		if (url != null) {
			strBookID = url.getQueryParameter(getString(R.string.extra_bookid));
			strType = url.getQueryParameter(getString(R.string.extra_push_type));
		}

		setContentView(R.layout.activity_main);
		if(TextUtils.isEmpty(strType)) {
			startActivity(new Intent(this, LogoActivity.class));
		}
		else {
			// For example, type "sms" with UDefine.SMS_ACTIVITY true sends a broadcast carrying
			// the book ID and name instead of opening SmsFragmentActivity.
			if(strType.equals("sms")) {
				if(UDefine.SMS_ACTIVITY) {
					Intent intentReceiver = new Intent(UUtil.getString(this, R.string.action_sms_receive));
					intentReceiver.putExtra(getString(R.string.extra_bookid), strBookID);
					intentReceiver.putExtra(getString(R.string.extra_cter_name), strName);
					sendBroadcast(intentReceiver);
				}
				else {
					Intent intentSms = new Intent(this, SmsFragmentActivity.class);
					intentSms.putExtra(getString(R.string.extra_activity_type), 100);
					intentSms.putExtra(getString(R.string.extra_bookid), strBookID);
					intentSms.putExtra(getString(R.string.extra_chapterid), "0");
					intentSms.putExtra(getString(R.string.extra_cur_page), "0");
					intentSms.putExtra(getString(R.string.extra_cter_name), strName);
					intentSms.putExtra(getString(R.string.extra_sms_reply), "");
					intentSms.putExtra(getString(R.string.extra_sms_type), SmsFragmentActivity.SMS_CHATTING);
					startActivity(intentSms);
				}
			}
			else if(strType.equals("sms_voice")) {
				if(UDefine.SMS_ACTIVITY) {
					Intent intentReceiver = new Intent(UUtil.getString(this, R.string.action_sms_receive));
					intentReceiver.putExtra(getString(R.string.extra_bookid), strBookID);
					intentReceiver.putExtra(getString(R.string.extra_cter_name), strName);
					intentReceiver.putExtra(getString(R.string.extra_sms_voice), true);
					sendBroadcast(intentReceiver);
				}
				else {
					Intent intentSms = new Intent(this, SmsFragmentActivity.class);
					intentSms.putExtra(getString(R.string.extra_activity_type), 100);
					intentSms.putExtra(getString(R.string.extra_bookid), strBookID);
					intentSms.putExtra(getString(R.string.extra_sms_voice), true);
					intentSms.putExtra(getString(R.string.extra_chapterid), "0");
					intentSms.putExtra(getString(R.string.extra_cur_page), "0");
					intentSms.putExtra(getString(R.string.extra_cter_name), strName);
					intentSms.putExtra(getString(R.string.extra_sms_reply), "");
					intentSms.putExtra(getString(R.string.extra_sms_type), SmsFragmentActivity.SMS_CHATTING);
					startActivity(intentSms);
				}
			}
			else {
				// Covers every other non-empty type; only "episode" passes the book ID on to
				// LogoActivity.
				if(UDefine.LOGO_ACTIVITY) {
					Intent intentSynop = new Intent(this, BookDetailActivity.class);
					intentSynop.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intentSynop.putExtra(getString(R.string.extra_bookid), strBookID);
					startActivity(intentSynop);
				}
				else {
					Intent intentLogo = new Intent(this, LogoActivity.class);
					if(strType.equals("episode")) {
						intentLogo.putExtra(getString(R.string.extra_bookid), strBookID);
					}
					startActivity(intentLogo);
				}
			}
		}

		isFinished = true;
	}

	@Override
	protected void onResume() {
		// The onResume that follows onCreate sees true here and finishes this screen before
		// super.onResume.
		if (isFinished) {
			finish();
		}
		super.onResume();
	}
}
