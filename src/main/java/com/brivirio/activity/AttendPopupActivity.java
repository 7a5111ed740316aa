/*
 * Runs the attendance-reward popup. The type extra picks the layout: 0 shows coin and lips counts,
 * and any other value shows lips only; types 0 and 2 also go fullscreen. After setup, a request
 * registers attendance (task 45 or 70), and onHttpResult stores the real reward counts and starts
 * a spin. Each end of ani_attend_lips shows new random digits until nCount reaches 50. Then the
 * real numbers play with ani_attend_completed, whose end reveals the close button. Back and close
 * are ignored until then, and every error toast closes the popup.
 */
package com.brivirio.activity;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UDebug;
import com.jijon.util.UJson;
import com.jijon.util.UUtil;

import org.json.JSONObject;

public class AttendPopupActivity extends GoogleAnalyticsActivity implements Animation.AnimationListener, HttpMultiTask.OnHttpTaskResultListener
{
	private final String TAG = AttendPopupActivity.class.getSimpleName();

	/**
	 * 0 means the coin-and-lips layout and any other value the lips-only layout; the field is read
	 * again in onAnimationEnd and onHttpResult.
	 */
	private int nType        = 0; //출석체크 타입
	/**
	 * Counts the random spins; onAnimationEnd stops spinning once it reaches 50.
	 */
	private int nCount       = 0;
	/**
	 * The real reward values from the server, held until the spin ends and then shown.
	 */
	private int nAttendCoin  = 0;
	private int nAttendLips  = 0;
	private ImageView iv_attend_coin_0;
	private ImageView iv_attend_coin_1;
	private ImageView iv_attend_lips_0;
	private ImageView iv_attend_lips_1;
	private ImageView iv_close;
	private LinearLayout lay_attend_coin;
	private LinearLayout lay_attend_lips;
	private Animation ani_attend_completed;
	private Animation ani_attend_coin;
	private Animation ani_attend_lips;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		UDebug.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		Bundle oData = getIntent().getExtras();

		if(oData != null)
		{
			// A missing key reads as 0 and selects the coin-and-lips layout.
			nType = oData.getInt(getString(R.string.extra_attend_type));

			if(nType == 0)
			{
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

				initAttendDisplay();
			}
			else
			{
				if(nType == 2)
				{
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}

				initAttendAdDisplay();
			}
		}
		else
		{
			// With no extras the popup closes before any layout is set.
			finish();
		}
	}

	@Override
	public void finish()
	{
		super.finish();

		// Applied after super.finish so the popup slides out instead of using the default exit.
		overridePendingTransition(0, R.anim.ani_popup_out);
	}

	@Override
	public void onBackPressed()
	{
		// Back does nothing until the close button is visible, so the spin cannot be skipped.
		if(iv_close.getVisibility() == View.VISIBLE)
		{
			super.onBackPressed();
		}
	}

	private void initAttendDisplay()
	{
		setContentView(R.layout.activity_attend);

		lay_attend_coin = (LinearLayout)findViewById(R.id.lay_attend_coin);
		lay_attend_lips = (LinearLayout)findViewById(R.id.lay_attend_lips);

		iv_attend_coin_0 = (ImageView)findViewById(R.id.iv_attend_coin_num_0);
		iv_attend_coin_1 = (ImageView)findViewById(R.id.iv_attend_coin_num_1);
		iv_attend_lips_0 = (ImageView)findViewById(R.id.iv_attend_lips_num_0);
		iv_attend_lips_1 = (ImageView)findViewById(R.id.iv_attend_lips_num_1);

		iv_attend_coin_1.setVisibility(View.GONE);
		iv_attend_lips_1.setVisibility(View.GONE);

		iv_close = (ImageView)findViewById(R.id.iv_close);
		iv_close.setVisibility(View.GONE);

		ani_attend_coin = AnimationUtils.loadAnimation(this, R.anim.ani_attend);
		ani_attend_lips = AnimationUtils.loadAnimation(this, R.anim.ani_attend);
		ani_attend_completed = AnimationUtils.loadAnimation(this, R.anim.ani_attend_completed);

		// ani_attend_coin has no listener, so only the lips animation drives the spin loop and
		// nCount goes up once per round.
		ani_attend_lips.setAnimationListener(this);
		ani_attend_completed.setAnimationListener(this);

		// When isCheckPremissions returns true, the popup closes without registering attendance.
		if(isCheckPremissions() == true)
		{
			finish();
		}
		else
		{
			HttpMultiTask task = new HttpMultiTask(this, 45);
			task.setOnHttpTaskResultListener(this);
			task.execute(getString(R.string.url_attend_reg), new HttpProtocol().getDeviceId(this));
		}
	}

	private void initAttendAdDisplay()
	{
		setContentView(R.layout.activity_adattend);

		lay_attend_lips = (LinearLayout)findViewById(R.id.lay_attend_lips);

		iv_attend_lips_0 = (ImageView)findViewById(R.id.iv_attend_lips_num_0);
		iv_attend_lips_1 = (ImageView)findViewById(R.id.iv_attend_lips_num_1);

		iv_attend_lips_1.setVisibility(View.GONE);

		iv_close = (ImageView)findViewById(R.id.iv_close);
		iv_close.setVisibility(View.GONE);

		ani_attend_lips = AnimationUtils.loadAnimation(this, R.anim.ani_attend);
		ani_attend_completed = AnimationUtils.loadAnimation(this, R.anim.ani_attend_completed);

		ani_attend_lips.setAnimationListener(this);
		ani_attend_completed.setAnimationListener(this);

		if(isCheckPremissions() == true)
		{
			finish();
		}
		else
		{
			HttpMultiTask task = new HttpMultiTask(this, 70);
			task.setOnHttpTaskResultListener(this);
			task.execute(getString(R.string.url_attend_ad_reg), new HttpProtocol().getDeviceId(this));
		}
	}

	private void setAdAttendNumber(int _nAttendLips, boolean _bSequence)
	{
		// Caps the value at two digits, so 123 is shown as 99.
		if(_nAttendLips > 99) _nAttendLips = 99;

		int resId = 0;

		// Each digit is an "attend_N" drawable; for 47, iv_attend_lips_0 gets the ones digit 7 and
		// iv_attend_lips_1 the tens digit 4.
		if(_nAttendLips < 10)
		{
			iv_attend_lips_1.setVisibility(View.GONE);
			resId = UUtil.getResId("attend_" + _nAttendLips, R.drawable.class);
			iv_attend_lips_0.setImageResource(resId);
		}
		else
		{
			iv_attend_lips_1.setVisibility(View.VISIBLE);
			resId = UUtil.getResId("attend_" + (_nAttendLips % 10), R.drawable.class);
			iv_attend_lips_0.setImageResource(resId);
			resId = UUtil.getResId("attend_" + (_nAttendLips / 10), R.drawable.class);
			iv_attend_lips_1.setImageResource(resId);
		}

		// true restarts the looping spin animation; false plays the final one, whose end shows the
		// close button.
		if(_bSequence)
		{
			lay_attend_lips.startAnimation(ani_attend_lips);
		}
		else
		{
			lay_attend_lips.startAnimation(ani_attend_completed);
		}
	}

	private void setAttendNumber(int _nAttendCoin, int _nAttendLips, boolean _bSequence)
	{
		if(_nAttendCoin > 99) _nAttendCoin = 99; // 두 자리 숫자까지만 표시

		int resId  = 0;

		// Same digit layout as setAdAttendNumber: the ones digit goes in the _0 view and the tens
		// digit in the _1 view.
		if(_nAttendCoin < 10)
		{
			iv_attend_coin_1.setVisibility(View.GONE);
			resId = UUtil.getResId("attend_" + _nAttendCoin, R.drawable.class);
			iv_attend_coin_0.setImageResource(resId);
		}
		else
		{
			iv_attend_coin_1.setVisibility(View.VISIBLE);
			resId = UUtil.getResId("attend_" + (_nAttendCoin % 10), R.drawable.class);
			iv_attend_coin_0.setImageResource(resId);
			resId = UUtil.getResId("attend_" + (_nAttendCoin / 10), R.drawable.class);
			iv_attend_coin_1.setImageResource(resId);
		}

		if(_nAttendLips > 99) _nAttendLips = 99; // 두 자리 숫자까지만 표시

		if(_nAttendLips < 10)
		{
			iv_attend_lips_1.setVisibility(View.GONE);
			resId = UUtil.getResId("attend_" + _nAttendLips, R.drawable.class);
			iv_attend_lips_0.setImageResource(resId);
		}
		else
		{
			iv_attend_lips_1.setVisibility(View.VISIBLE);
			resId = UUtil.getResId("attend_" + (_nAttendLips % 10), R.drawable.class);
			iv_attend_lips_0.setImageResource(resId);
			resId = UUtil.getResId("attend_" + (_nAttendLips / 10), R.drawable.class);
			iv_attend_lips_1.setImageResource(resId);
		}

		if(_bSequence)
		{
			// Both rows restart together, but only the lips animation's end is handled.
			lay_attend_coin.startAnimation(ani_attend_coin);
			lay_attend_lips.startAnimation(ani_attend_lips);
		}
		else
		{
			lay_attend_coin.startAnimation(ani_attend_completed);
			lay_attend_lips.startAnimation(ani_attend_completed);
		}
	}

	private void showToast(String _sMessage)
	{
		showToast(_sMessage, true);
	}

	/**
	 * The one-argument overload passes true, so every message shown through it also closes the
	 * popup.
	 */
	private void showToast(String _sMessage, boolean _bFinish)
	{
		Util.showToast(this, _sMessage);

		if(_bFinish)
		{
			finish();
		}
	}

	public void onCloseClicked(View _moView)
	{
		// Like back, the close tap works only after the final animation has finished.
		if(iv_close.getVisibility() == View.VISIBLE)
		{
			finish();
		}
	}

	@Override
	public void onAnimationEnd(Animation _oAnimation)
	{
		if(ani_attend_lips == _oAnimation)
		{
			// The first random frame comes from onHttpResult, and 50 more follow here (nCount 0 to
			// 49), for 51 random frames before the real values.
			if(nCount < 50)
			{
				if(nType == 0)
				{
					// "% 10" limits each random value to one digit, so only the ones image shows
					// during the spin.
					setAttendNumber(UUtil.getRand(90) % 10, UUtil.getRand(90) % 10, true);
				}
				else
				{
					setAdAttendNumber(UUtil.getRand(90) % 10, true);
				}

				nCount++;
			}
			else
			{
				if(nType == 0)
				{
					setAttendNumber(nAttendCoin, nAttendLips, false);
				}
				else
				{
					setAdAttendNumber(nAttendLips, false);
				}
			}
		}
		else if(ani_attend_completed == _oAnimation)
		{
			// Only now can the user leave by back or close.
			iv_close.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onHttpResult(int _nTask, String _sUrl, byte[] _arrBuff)
	{
		HttpResultData oHttpResultData = new HttpResultData();
		String sData = new String(_arrBuff);

		// Every reply is decoded from Base64 and then by Util.getByteDecrypt; if either step
		// throws, sData keeps the raw text.
		try
		{
			byte[] decoded = Base64.decode(_arrBuff, Base64.DEFAULT);

			if(decoded != null)
			{
				sData = new String(Util.getByteDecrypt(decoded));
			}
		}
		catch(Exception e){}

		try
		{
			oHttpResultData.setData(sData);
		}
		catch(Exception e)
		{
			showToast(getString(R.string.toast_network_error));
			return;
		}

		if(oHttpResultData.getCode().equals("0"))
		{
			try
			{
				JSONObject oJSONData = new JSONObject(sData);

				String sState = UJson.getString(oJSONData, "state", "");

				if(sState.equals("success"))
				{
					if(nType == 0)
					{
						UDefine.setCoinData(oJSONData);

						// A non-numeric value makes parseInt throw; the catch below shows the
						// error toast and closes.
						nAttendCoin = Integer.parseInt(UJson.getString(oJSONData, "attend_coin", "0"));
						nAttendLips = Integer.parseInt(UJson.getString(oJSONData, "attend_lips", "0"));

						// A total of zero counts as failure; for example, coin 0 and lips 0 shows
						// the toast and closes.
						if(nAttendCoin + nAttendLips > 0)
						{
							// The spin starts on random digits; the real counts stored above are
							// shown only when the spin ends.
							setAttendNumber(UUtil.getRand(90) % 10, UUtil.getRand(90) % 10, true);
						}
						else
						{
							showToast(getString(R.string.toast_network_error));
						}
					}
					else
					{
						nAttendLips = Integer.parseInt(UJson.getString(oJSONData, "attend_lips", "0"));

						if(nAttendLips > 0)
						{
							setAdAttendNumber(UUtil.getRand(90) % 10, true);
						}
						else
						{
							showToast(getString(R.string.toast_network_error));
						}
					}
				}
				else
				{
					showToast(getString(R.string.toast_network_error));
				}
			}
			catch(Exception e)
			{
				showToast(getString(R.string.toast_network_error));
			}
		}
		else
		{
			// Unlike the agreement screen, every non-zero result code gets the same generic
			// message.
			showToast(getString(R.string.toast_network_error));
		}
	}

	@Override
	public void onAnimationStart(Animation animation){}

	@Override
	public void onAnimationRepeat(Animation animation){}
}
