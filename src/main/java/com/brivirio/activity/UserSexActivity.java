/*
 * Asks the user to pick male or female and posts the choice to the server with request code 57.
 * The reply is decoded the same way as on the other screens and is only logged when its code is
 * "0".
 */
package com.brivirio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.Util;
import com.jijon.task.HttpMultiTask;

public class UserSexActivity extends GoogleAnalyticsActivity implements HttpMultiTask.OnHttpTaskResultListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_usersex);

		// When isCheckPremissions is true, the screen closes at once.
		if(isCheckPremissions()) {
			finish();
		}
	}

	private void sendSex(String strSex) {
		// Only "M" or "F" is sent; any other value is ignored without a request.
		if(strSex.equals("M") || strSex.equals("F")) {
			HttpMultiTask httpMultiTask = new HttpMultiTask(this, 57);
			httpMultiTask.setOnHttpTaskResultListener(this);
			httpMultiTask.execute(getString(R.string.url_reg_sex), new HttpProtocol().setRegSex(this, strSex));
		}
	}

	public void onClicked(View view) {
		String strTag = (String)view.getTag();
		if(TextUtils.isEmpty(strTag))
			return;

		// The request is started, the toast shown and the screen finished straight away, without
		// waiting for the server reply.
		if(strTag.equals("MALE")) {
			sendSex("M");
			Util.showToast(this, "당신은 남성이군요");
			finish();
		} else if(strTag.equals("FEMALE")) {
			sendSex("F");
			Util.showToast(this, "당신은 여성이군요");
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.ani_popup_out);
	}

	@Override
	public void onHttpResult(int requestCode, String url, byte[] data) {
		HttpResultData httpResultData = new HttpResultData();

		String strResult = new String(data);
		// If Base64 decoding or decryption throws, the raw body is used instead.
		try {
			byte[] byte_base64 = Base64.decode(data, Base64.DEFAULT);
			if(byte_base64 != null) {
				byte[] byte_data_back = Util.getByteDecrypt(byte_base64);
				strResult = new String(byte_data_back);
			}
		} catch(Exception e) {

		}

		try {
			httpResultData.setData(strResult);
		} catch(Exception e) {
			// An unreadable reply is dropped silently, and non-zero codes also have no effect.
			return;
		}

		if (httpResultData.getCode().equals("0")) {
			try{
				// On success, the decoded body is only printed to standard error.
				System.err.println("strResult : " + strResult);
			} catch (Exception e) {
			}
		}
	}

}
