/*
 * Shows the terms-of-use consent screen and reports to the caller whether the user's agreement was
 * confirmed by the server. onCreate loads the stored guardian-consent flag and wires the
 * checkboxes, and onResume asks the server for guardian consent while that flag is false. Next
 * checks the boxes and sends the agreement request. Both requests reply through onHttpResult,
 * which decrypts the reply, updates isAgreement or isChildAgreement, and finishes on a confirmed
 * agreement. finish turns isAgreement into RESULT_OK or RESULT_CANCELED.
 */
package com.brivirio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.Util;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UDebug;
import com.jijon.util.UJson;
import com.jijon.util.UPreferences;

import org.json.JSONObject;

public class AgreementActivity extends GoogleAnalyticsActivity implements HttpMultiTask.OnHttpTaskResultListener
{
	private final String TAG = AgreementActivity.class.getSimpleName();

	private Toast mToast              = null;
	/**
	 * Set only from a task 56 reply; finish reads it to pick the result code, so any other way out
	 * reports RESULT_CANCELED.
	 */
	private boolean isAgreement       = false;
	/**
	 * Loaded from preferences in onCreate and set true (and saved) by a successful task 57 reply;
	 * it gates both the under-14 path in onNextClicked and the query in onResume.
	 */
	private boolean isChildAgreement = false;

	private RelativeLayout lay_child;
	private CheckBox cb_personal;
	private CheckBox cb_service;
	private CheckBox cb_child;
	private CheckBox cb_all;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		UDebug.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_agreement);

		// Read here, before the first onResume, so that resume already knows whether the
		// guardian-consent query is needed.
		isChildAgreement = UPreferences.getBoolean(this, getString(R.string.pref_agreement_child), false);

		lay_child = (RelativeLayout)findViewById(R.id.lay_child);
		lay_child.setVisibility(View.GONE);

		cb_personal = (CheckBox)findViewById(R.id.cb_presonal);
		cb_service = (CheckBox)findViewById(R.id.cb_service);

		cb_all = (CheckBox)findViewById(R.id.cb_all);
		// Only pushes its own state down to the two required boxes; ticking both of those by hand
		// does not tick cb_all.
		cb_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				cb_personal.setChecked(isChecked);
				cb_service.setChecked(isChecked);
			}
		});

		cb_child = (CheckBox)findViewById(R.id.cb_child);
		// Ticking the under-14 box only reveals the guardian-consent row; the consent itself is
		// checked in onNextClicked.
		cb_child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					lay_child.setVisibility(View.VISIBLE);
				}
				else
				{
					lay_child.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		// Runs on every resume while consent is unrecorded, so coming back from the guardian web
		// page opened by onChildClicked re-asks the server.
		if(!isChildAgreement)
		{
			sendAgreementChild();
		}

		super.onResume();
	}

	private void showToast(String _sMessage)
	{
		// Cancelling the previous toast keeps rapid taps from queueing messages behind each other.
		if(mToast != null)
		{
			mToast.cancel();
		}

		mToast = Util.showCustomToast(AgreementActivity.this, _sMessage, Toast.LENGTH_SHORT, false);

		if(mToast != null)
		{
			mToast.show();
		}
	}

	private void goWeb(String _sUrl)
	{
		// The app name is added as a query parameter, e.g. ".../sl_privacy.php" becomes
		// ".../sl_privacy.php?appname=<name>".
		_sUrl = _sUrl + "?appname=" + getString(com.tnkfactory.framework.R.string.app_name);

		goWebView(_sUrl);
	}

	private void goWebView(String _sUrl)
	{
		Intent oIntent = new Intent(this, WebFragmentActivity.class);
		oIntent.putExtra(getString(R.string.extra_start_url), _sUrl);

		startActivity(oIntent);

		overridePendingTransition(R.anim.ani_popup_in, 0);
	}

	private void sendAgreementChild()
	{
		// The task number 57 is what onHttpResult uses to tell this reply from the agreement reply
		// (56).
		HttpMultiTask task = new HttpMultiTask(this, 57);
		task.setOnHttpTaskResultListener(this);
		task.execute(getString(R.string.url_agreement_child), new HttpProtocol().setAgreementChild(this));
	}

	private void sendAgreement()
	{
		HttpMultiTask task = new HttpMultiTask(this, 56);
		task.setOnHttpTaskResultListener(this);
		task.execute(getString(R.string.url_agreement), new HttpProtocol().getDeviceId(this));
	}

	public void onExitClicked(View _moView)
	{
		finish();
	}

	public void onNextClicked(View _moView)
	{
		// Both required boxes must be ticked; an under-14 user is then held back until guardian
		// consent is recorded, and only otherwise is the agreement sent.
		if(cb_personal.isChecked() && cb_service.isChecked())
		{
			if(cb_child.isChecked() && !isChildAgreement)
			{
				showToast("만 14미만은 보호자 동의 및 본인인증을 통해 인증받으셔야합니다.");
			}
			else
			{
				sendAgreement();
			}
		}
		else
		{
			showToast("동의가 필요합니다.");
		}
	}

	public void onChildClicked(View _moView)
	{
		if(isChildAgreement)
		{
			showToast("보호자 동의 및 본인인증 완료.");
		}
		else
		{
			goWebView(getString(R.string.url_love) + "/agreement/init.php?app_code=bp_secret_love");
		}
	}

	public void onPersonalClicked(View _moView)
	{
		goWeb(getString(R.string.url_love) + "/privacy/personal_required.php");
	}

	public void onServiceClicked(View _moView)
	{
		goWeb(getString(R.string.url_love) + "/privacy/sl_privacy.php");
	}

	public void onPolicyClicked(View _moView)
	{
		goWeb(getString(R.string.url_love) + "/privacy/personal_policy.php");
	}

	@Override
	public void finish()
	{
		// Back and Exit both end here with isAgreement still false, so the caller sees
		// RESULT_CANCELED unless the server confirmed agreement.
		if(isAgreement)
		{
			setResult(RESULT_OK);
		}
		else
		{
			setResult(RESULT_CANCELED);
		}

		super.finish();
	}

	@Override
	public void onHttpResult(int _nTask, String _sUrl, byte[] _arrBuff)
	{
		HttpResultData oHttpResultData = new HttpResultData();
		String sData = new String(_arrBuff);

		// Only replies to these two tasks are decoded, first from Base64 and then by
		// Util.getByteDecrypt; if either step throws, sData keeps the raw text.
		if(_nTask == 56 || _nTask == 57)
		{
			try
			{
				byte[] decoded = Base64.decode(_arrBuff, Base64.DEFAULT);

				if(decoded != null)
				{
					sData = new String(Util.getByteDecrypt(decoded));
				}
			}
			catch(Exception e){}
		}

		try
		{
			// A reply that HttpResultData cannot parse shows the disconnect message and changes no
			// state.
			oHttpResultData.setData(sData);
		}
		catch(Exception e)
		{
			showToast(getString(R.string.dialog_disconnect));
			return;
		}

		if(oHttpResultData.getCode().equals("0"))
		{
			try
			{
				if(_nTask == 56)
				{
					JSONObject oJSONData = new JSONObject(sData);

					String sState = UJson.getString(oJSONData, "state", "error");
					// True only when state is "success" and agreement is "Y"; for example, success
					// with "N" leaves it false and shows the load-error toast.
					isAgreement = (sState.equals("success") && UJson.getString(oJSONData, "agreement", "N").equals("Y")) ? true : false;
					String sAgreementDate = UJson.getString(oJSONData, "agreement_date", "");

					if(sState.equals("success"))
					{
						if(isAgreement == true)
						{
							showToast(sAgreementDate + "에 서비스이용 및 개인정보 수집·이용에 동의하셨습니다.");
							// Finishing here returns RESULT_OK, because isAgreement was set just
							// above.
							finish();
						}
						else
						{
							showToast(getString(R.string.dialog_data_load_error));
						}
					}
					else
					{
						showToast(getString(R.string.dialog_data_load_error));
					}
				}
				else if(_nTask == 57)
				{
					JSONObject oJSONData = new JSONObject(sData);

					String sState = UJson.getString(oJSONData, "state", "error");

					if(sState.equals("success"))
					{
						isChildAgreement = true;

						// Saved so that later launches start with the flag true and skip the
						// onResume query.
						UPreferences.setBoolean(AgreementActivity.this, getString(R.string.pref_agreement_child), isChildAgreement);
					}
					else
					{
						// Not saved, so the next onResume asks the server again.
						isChildAgreement = false;
					}
				}
			}
			catch(Exception e)
			{
			}
		}
		else
		{
			// Error codes are reported only for the agreement request; a failed guardian-consent
			// check stays silent.
			if(_nTask == 56)
			{
				if(oHttpResultData.getCode().equals("-1100"))
				{
					showToast(getString(R.string.dialog_disconnect));
				}
				else if(oHttpResultData.getCode().equals("-1200"))
				{
					showToast(getString(R.string.dialog_timeout));
				}
				else
				{
					showToast(getString(R.string.dialog_data_load_error));
				}
			}
		}
	}
}
