/*
 * Lets the user edit their nickname or submit another user's nickname as their recommender,
 * depending on an int extra. Tapping SEND posts the entered text with tag 27 for an edit or tag 28
 * for a recommendation, and onHttpResult decrypts and parses the reply before acting on its
 * "state". A successful edit saves the nickname to preferences and closes the screen shortly
 * after. A successful recommendation sets isRecommend, so finish returns RESULT_OK to the caller.
 * strEditNickName doubles as a guard against duplicate edit requests and is cleared when the edit
 * reply arrives.
 */
package com.brivirio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UJson;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class NickNameEditActivity extends GoogleAnalyticsActivity implements HttpMultiTask.OnHttpTaskResultListener {
	/**
	 * Mode values read from the extra; a missing extra defaults to 0, so edit mode is used.
	 */
	public static int NICKNAME_EDIT = 0;
	public static int NICKNAME_RECOMMEND = 1;
	
	private int nEditType;
	
	/**
	 * strNickName holds the saved nickname, and strEditNickName holds the text of the edit request
	 * in flight, or is empty when none is pending.
	 */
	private String strNickName = "";
	private String strEditNickName = "";
	/**
	 * Set only by a successful recommendation; it decides the result code in finish.
	 */
	private boolean isRecommend;
	
	private Toast mToast = null;
	
	private TextView tv_edit;
	private EditText et_nickname;
	
	private RelativeLayout lay_loading;
	private RelativeLayout lay_btn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname_edit);
		
		Bundle mBundle = getIntent().getExtras();
		
		// Without extras the mode is unknown, so the screen closes before any view is set up.
		if (mBundle == null) {
			finish();
			return;
		}
		
		nEditType = mBundle.getInt(getString(R.string.extra_nickname_input_type), 0);
		strNickName = UPreferences.getString(this, getString(R.string.pref_user_nickname));
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		
		if (nEditType == NICKNAME_EDIT) {
			tv_title.setText(getString(R.string.nickname_edit));
			et_nickname.setText(strNickName);
			et_nickname.setSelection(et_nickname.length());
			// The space filter is applied only in edit mode.
			et_nickname.setFilters(new InputFilter[]{filterAlphaNum});
			
			// A change costs coins only once a nickname has been set before, as recorded by the
			// preference flag. With NICKNAME_COIN at 0 the label is always the plain edit text.
			if (UDefine.NICKNAME_COIN > 0) {
				boolean isSet = UPreferences.getBoolean(this, UUtil.getString(this, R.string.pref_user_nickname_set));
				if (isSet) tv_edit.setText(getString(R.string.btn_change, UDefine.NICKNAME_COIN));
				else tv_edit.setText(getString(R.string.display_edit));
			} else tv_edit.setText(getString(R.string.display_edit));
			
		} else if (nEditType == NICKNAME_RECOMMEND) {
			tv_title.setText(getString(R.string.nickname_recommend));
			tv_edit.setText(getString(R.string.dialog_btn_ok));
			et_nickname.setHint(R.string.hint_recommend);
		}
		
		lay_loading = (RelativeLayout) findViewById(R.id.lay_loading);
		lay_btn = (RelativeLayout) findViewById(R.id.lay_btn);
		
		et_nickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Done key acts like tapping the send button. Returning false
				// leaves the keyboard's own handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE) lay_btn.performClick();
				return false;
			}
		});
		
		// A true result from the permission check closes the screen.
		if (isCheckPremissions()) finish();
	}
	
	@Override
	public void finish() {
		// The caller gets RESULT_OK only after a successful recommendation. Every other exit,
		// including the one after a nickname edit, reports RESULT_CANCELED.
		if (isRecommend) setResult(RESULT_OK);
		else setResult(RESULT_CANCELED);
		
		super.finish();
		overridePendingTransition(0, R.anim.ani_popup_out);
	}
	
	public InputFilter filterAlphaNum = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Rejects an inserted chunk only when it is exactly one space. Typing a space gives
			// "", while pasting "a b" passes because the whole source does not match. Returning
			// null keeps the input as typed.
			Pattern ps = Pattern.compile(" ");
			if (ps.matcher(source).matches()) return "";
			
			return null;
		}
	};
	
	public void onClicked(View v) {
		String strTag = (String) v.getTag();
		if (strTag != null) {
			if (strTag.equals("FINISH")) {
				finish();
			} else if (strTag.equals("SEND")) {
				if (nEditType == NICKNAME_EDIT) {
					// Repeated taps with unchanged text are ignored until the reply comes, and so
					// is submitting the nickname already saved.
					if (strEditNickName.equals(et_nickname.getText().toString())) return;
					strEditNickName = et_nickname.getText().toString();
					
					// When the text equals the saved nickname nothing is sent. strEditNickName
					// already holds it, so later taps stop at the check above.
					if (strNickName.equals(strEditNickName)) return;
					
					lay_loading.setVisibility(View.VISIBLE);
					
					HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, 27);
					mHttpMultiTask.setOnHttpTaskResultListener(this);
					mHttpMultiTask.execute(getString(R.string.url_nickname_edit), new HttpProtocol().getNickNameEdit(this, strEditNickName));
				} else {
					// Recommend mode has no duplicate check, so each tap sends another request.
					strEditNickName = et_nickname.getText().toString();
					lay_loading.setVisibility(View.VISIBLE);
					
					HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, 28);
					mHttpMultiTask.setOnHttpTaskResultListener(this);
					// Both modes build the body with the same protocol helper and differ only in
					// URL and tag.
					mHttpMultiTask.execute(getString(R.string.url_nickname_recommend), new HttpProtocol().getNickNameEdit(this, strEditNickName));
				}
			}
		}
	}
	
	private void showToast(String msg) {
		// Cancels the previous toast so rapid messages replace each other instead of queuing.
		if (mToast != null) mToast.cancel();
		mToast = Util.showCustomToast(this, msg, Toast.LENGTH_SHORT, false);
		if (mToast != null) mToast.show();
	}
	
	@Override
	public void onHttpResult(int tag, String url, byte[] resultData) {
		lay_loading.setVisibility(View.GONE);
		// Clearing the guard on any edit reply lets the user resend the same text after a failure.
		if (tag == 27) strEditNickName = "";
		
		HttpResultData result = new HttpResultData();
		String strResult = new String(resultData);

		try {
			// Every reply is decoded and decrypted. On failure the raw text is parsed instead.
			byte[] byteDecrypt = Base64.decode(resultData, Base64.DEFAULT);
			if (byteDecrypt != null) strResult = new String(Util.getByteDecrypt(byteDecrypt));
		} catch (Exception e) {}
		
		try {
			result.setData(strResult);
		} catch (Exception e) {
			showToast(getString(R.string.dialog_disconnect));
			return;
		}
		
		if (result.getCode().equals("0")) {
			try {
				if (tag == 27) {
					JSONObject mJsonObject = new JSONObject(result.getData());
					String state = UJson.getString(mJsonObject, "state", "error");
					String nickname = "";
					if (state.equals("success")) {
						UDefine.setCoinData(mJsonObject);
						
						nickname = UJson.getString(mJsonObject, "nickname", "");
						boolean isSet = UPreferences.getBoolean(this, UUtil.getString(this, R.string.pref_user_nickname_set));
						// The "already set" flag is written only while it is false, from
						// "setnickname" equal to "Y", so once true it stays true.
						if (!isSet) {
							String strSet = UJson.getString(mJsonObject, "setnickname", "");
							UPreferences.setBoolean(this, UUtil.getString(this, R.string.pref_user_nickname_set), strSet.equals("Y") ? true : false);
						}
						
						if (TextUtils.isEmpty(nickname)) {
							showToast(getString(R.string.toast_nickname_edit_error));
						} else {
							UPreferences.setString(this, getString(R.string.pref_user_nickname), nickname);
							strNickName = nickname;
							showToast(getString(R.string.toast_nickname_edit_success));
							// Closes 50 ms after the success toast.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							}, 50);
						}
					} else if (state.equals("overlap")) showToast(getString(R.string.toast_nickname_edit_overlap));
					else showToast(getString(R.string.toast_nickname_edit_error));
				} else if (tag == 28) {
					JSONObject mJsonObject = new JSONObject(result.getData());
					String state = UJson.getString(mJsonObject, "state", "error");
					
					if (state.equals("success")) {
						String strDeviceId = UJson.getString(mJsonObject, "recommend_device_id", "");
						// Success counts only when the reply names a recommender device; otherwise
						// the screen stays open with no message.
						if (!TextUtils.isEmpty(strDeviceId)) {
							isRecommend = true;
							showToast(getString(R.string.toast_recommend_success));
							finish();
						}
					} else if (state.equals("myself")) showToast(getString(R.string.toast_recommend_myself));
					else if (state.equals("norecommend")) showToast(getString(R.string.toast_recommend_noreommend));
					else if (state.equals("already")) showToast(getString(R.string.toast_recommend_already));
					else showToast(getString(R.string.toast_recommend_error));
				}
			} catch (Exception e) {
				// Invalid JSON in a successful reply shows the error toast for the request's type.
				if (tag == 27) showToast(getString(R.string.toast_nickname_edit_error));
				else if (tag == 28) showToast(getString(R.string.toast_recommend_error));
			}
		} else if (result.getCode().equals("-1100")) showToast(getString(R.string.dialog_disconnect));
		else if (result.getCode().equals("-1200")) showToast(getString(R.string.dialog_timeout));
		else {
			if (tag == 27) showToast(getString(R.string.toast_nickname_edit_error));
			else if (tag == 28) showToast(getString(R.string.toast_recommend_error));
		}
	}

}
