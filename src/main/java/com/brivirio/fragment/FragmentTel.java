/*
 * Shows a simulated phone call for a page of a book, either outgoing (type 400, starting in
 * TEL_WAIT) or incoming (type 500, starting in TEL_RECEIVE), and steps through its modes using the
 * media player's state callbacks. setInitData must run before the view is created, because the
 * device type picks the layout and the call type picks the first mode. A mode change mostly works
 * in two steps: code stores nNextMode and stops the player, and onPlayerState then applies that
 * mode when the player reports state 3. After a payment screen, onResume may send a coin-consume
 * request, and its reply either resumes the call or opens a dialog.
 */
package com.brivirio.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivirio.activity.PaymentActivity;
import com.brivirio.http.HttpProtocol;
import com.brivirio.secretlove.MyApplication;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.jijon.task.DelayTask;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UDebug;
import com.jijon.util.UJson;
import com.jijon.util.UUtil;

import org.json.JSONObject;

public class FragmentTel extends Fragment implements View.OnClickListener,
		UMediaPlayer.OnUMediaPlayerListener, HttpMultiTask.OnHttpTaskResultListener,
		UDialog.UDialogClickListener {

	/**
	 * Log tag used by the onCreateView debug message.
	 */
	private final String TAG = FragmentTel.class.getSimpleName();

	protected Activity activity;

	/**
	 * Set once the conversation sound starts in callPlay; endPlay uses it to choose between the
	 * outgoing and incoming hang-up sounds.
	 */
	public boolean isCall;

	private UMediaPlayer mTelPlayer;

	/**
	 * Current call mode, one of the TEL_ constants below; setMode assigns it, and the click, timer
	 * and player callbacks branch on it.
	 */
	protected int nMode;
	/**
	 * Mode that onPlayerState switches to when the player next reports state 3.
	 */
	protected int nNextMode;

	protected final int TEL_WAIT = 0;
	protected final int TEL_CALL = 1;
	protected final int TEL_END = 2;
	protected final int TEL_RECEIVE = 3;

	protected String strBookID;
	protected String strChapterID;
	protected String strPageID;

	protected String strName;
	protected String strSound;

	/**
	 * Coin count copied from UDefine.USER_COIN just before the payment screen opens; onResume
	 * compares it with the live value to see whether the balance changed, then clears it.
	 */
	protected int saveCoin;

	/**
	 * Guards against a second coin request while one is in flight; onHttpResult clears it.
	 */
	protected boolean isSend;

	private AnimationDrawable callAnimation;

	/**
	 * 400 for an outgoing call, 500 for an incoming one; any other value leaves the fragment with
	 * no starting mode.
	 */
	protected int nTelType;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UDebug.debug(TAG, "onCreateView");
		activity = getActivity();
		// Applies the call sound setting for the fragment's lifetime; onDestroy restores the
		// user's setting.
		MyApplication.getInstance().setTelSoundValue(activity);
		mUDialog = new UDialog(getActivity());
		mUDialog.setUDialogClickListener(this);
		mTelPlayer = new UMediaPlayer(getActivity());
		mTelPlayer.setOnUMediaPlayerListener(this);
		View v = initDisplay(inflater, container);
		// The first mode must be set after initDisplay, because setMode touches the views that it
		// binds.
		if (nTelType == 400)
			setMode(TEL_WAIT);
		else if (nTelType == 500)
			setMode(TEL_RECEIVE);
		// Cleared here so the wait-mode delay callback may act; onDestroy sets it again so a late
		// callback does nothing.
		isAppExit = false;
		return v;
	}

	/**
	 * Selects the layout: 0, 1 and 2 map to the three layouts below. Only 1 and 2 show a cover
	 * image, and only 1 has the center panel with its animation.
	 */
	private int nDeviceType;

	protected View initDisplay(LayoutInflater inflater, ViewGroup container) {
		View v = null;
		if (nDeviceType == 0)
			v = inflater.inflate(R.layout.fragment_tel_vega, container, false);
		else if (nDeviceType == 2) {
			v = inflater.inflate(R.layout.fragment_tel_lg, container, false);
			iv_cter = (ImageView) v.findViewById(R.id.iv_cter);
		} else if (nDeviceType == 1) {
			v = inflater.inflate(R.layout.fragment_tel_sam, container, false);
			iv_cter = (ImageView) v.findViewById(R.id.iv_cter);
		}

		lay_call = (LinearLayout) v.findViewById(R.id.lay_call);
		lay_accept_call = (RelativeLayout) v
				.findViewById(R.id.lay_accept_call);
		lay_accept_reject = (RelativeLayout) v
				.findViewById(R.id.lay_accept_reject);
		lay_accept = (LinearLayout) v.findViewById(R.id.lay_accept);
		lay_accept_call.setOnClickListener(this);
		lay_accept_reject.setOnClickListener(this);
		tv_calling = (TextView) v.findViewById(R.id.tv_calling);
		tv_call_time = (TextView) v.findViewById(R.id.tv_call_time);
		lay_end = (RelativeLayout) v.findViewById(R.id.lay_call_end);
		lay_end.setOnClickListener(this);
		tv_name = (TextView) v.findViewById(R.id.tv_name);
		tv_name.setText(strName);
		if (nDeviceType == 1) {
			lay_center = (RelativeLayout) v.findViewById(R.id.lay_center);
			iv_call = (ImageView) v.findViewById(R.id.iv_call);
			callAnimation = (AnimationDrawable) iv_call.getBackground();
		}

		// Outgoing calls hide the accept/reject buttons; incoming calls hide the in-call controls
		// until the user accepts.
		if (nTelType == 400)
			lay_accept.setVisibility(View.INVISIBLE);
		else
			lay_call.setVisibility(View.INVISIBLE);

		if (nDeviceType == 1 || nDeviceType == 2) {
			Util.setDefaultImage(activity, Glide.with(activity), iv_cter,
					getString(R.string.url_book_cover, strBookID));
		}

		return v;
	}

	/**
	 * Must be called before the fragment's view is created; the values are read in onCreateView
	 * and initDisplay.
	 */
	public void setInitData(int nDeviceType, int nTelType, String strBookID,
			String strChapterID, String strPageID, String strName,
			String strSound) {
		this.nDeviceType = nDeviceType;
		this.nTelType = nTelType;
		this.strBookID = strBookID;
		this.strChapterID = strChapterID;
		this.strPageID = strPageID;
		this.strName = strName;
		this.strSound = strSound;
	}

	protected LinearLayout lay_call;

	protected RelativeLayout lay_accept_call;
	protected RelativeLayout lay_accept_reject;
	protected LinearLayout lay_accept;

	protected TextView tv_calling;
	protected TextView tv_call_time;

	protected RelativeLayout lay_end;

	protected TextView tv_name;

	private RelativeLayout lay_center;
	private ImageView iv_call;
	private ImageView iv_cter;

	/**
	 * Start time of the conversation, in milliseconds; callTime subtracts it to show the elapsed
	 * time.
	 */
	protected long time;

	protected final int DIALOG_COIN_SHORTAGE = 1;
	protected final int DIALOG_NO_DATA = 2;
	protected final int DIALOG_DISCONNECT = 3;

	protected int nDialogType;

	protected UDialog mUDialog;

	protected boolean isAppExit;

	/**
	 * Updates the views and starts the sound for the given mode. Every value other than TEL_WAIT,
	 * TEL_CALL and TEL_RECEIVE takes the end branch.
	 */
	public void setMode(int mode) {
		nMode = mode;
		if (nMode == TEL_WAIT) {
			tv_calling.setVisibility(View.VISIBLE);
			tv_call_time.setVisibility(View.GONE);
			if (nDeviceType == 1) {
				lay_center.setVisibility(View.VISIBLE);
				if (callAnimation != null && !callAnimation.isRunning())
					callAnimation.start();
			}
			waitPlay();
		} else if (nMode == TEL_CALL) {
			lay_accept.setVisibility(View.INVISIBLE);
			lay_call.setVisibility(View.VISIBLE);
			tv_calling.setVisibility(View.GONE);
			tv_call_time.setVisibility(View.VISIBLE);
			if (nDeviceType == 1) {
				lay_center.setVisibility(View.GONE);
				if (callAnimation != null && callAnimation.isRunning())
					callAnimation.stop();
			}
			callPlay();
		} else if (nMode == TEL_RECEIVE) {
			if (nDeviceType == 1) {
				if (callAnimation != null && !callAnimation.isRunning())
					callAnimation.start();
			}
			tv_calling.setText(UUtil.getString(activity, R.string.tel_receive));
			tv_call_time.setVisibility(View.GONE);
			receivePlay();
		} else {
			if (nDeviceType == 1) {
				if (callAnimation != null && !callAnimation.isRunning())
					callAnimation.start();
			}
			endPlay();
		}
	}

	/**
	 * Stops and drops the ringing animation; only device type 1 ever creates one.
	 */
	public void free() {
		if (nDeviceType == 1) {
			if (callAnimation != null) {
				if (callAnimation.isRunning())
					callAnimation.stop();
				callAnimation = null;
			}
		}
	}

	/**
	 * Formats seconds as at least two-digit minutes and two-digit seconds. For example, 75 gives
	 * mi=1 and ss=15, so "01:15"; 605 gives "10:05".
	 */
	protected String getTime(int sec) {
		int ss = sec % 60;
		int mi = sec / 60;
		String min = "";
		if (mi < 10)
			min = "0" + String.valueOf(mi);
		else
			min = String.valueOf(mi);
		if (ss < 10)
			min += (":0" + ss);
		else
			min += (":" + ss);
		return min;
	}

	@Override
	public void onPause() {
		mTelPlayer.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		// A stored coin count lower than the live balance means coins were added while away, so
		// the charge for the call is retried.
		if (saveCoin > 0) {
			if (saveCoin < UDefine.USER_COIN) {
				sendCoinConsume();
			}
		}
		saveCoin = 0;
		mTelPlayer.restart();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		MyApplication.getInstance().setUserSoundValue(activity);
		// Setting isTimer to false stops the 300 delay timer chain from re-arming, and isAppExit
		// blocks the pending wait-mode callback.
		mTelPlayer.destory();
		isTimer = false;
		isAppExit = true;
		free();
		super.onDestroy();
	}

	/**
	 * Posts the tel-type coin charge for the current book, chapter and page under request code 12;
	 * onHttpResult handles the reply.
	 */
	protected void sendCoinConsume() {
		if (isSend)
			return;
		isSend = true;
		final int nRequestCode = 12;
		HttpMultiTask mHttpMultiTask = new HttpMultiTask(activity,
				nRequestCode);
		mHttpMultiTask.setOnHttpTaskResultListener(this);
		mHttpMultiTask
				.execute(
						getString(R.string.url_coin_consume),
						new HttpProtocol().getCoinConsume(activity, strBookID,
								strChapterID, strPageID, UUtil.getString(
										activity, R.string.coin_type_tel)));
	}

	/**
	 * Only the accept button changes mode directly. Reject, end, and any other view stop the
	 * player and queue TEL_END, unless the call has already ended.
	 */
	@Override
	public void onClick(View v) {
		int kind = 0;
		if (v != null) {
			switch (v.getId()) {
			case R.id.lay_accept_call:
				kind = 1;
				break;
			}
		}

		if (kind == 0) {
			if (nMode != TEL_END) {
				mTelPlayer.stop();
				nNextMode = TEL_END;
			}
		} else if (kind == 1) {
			setMode(TEL_CALL);
		}
	}

	/**
	 * Player state 3 in end mode closes the activity once the hang-up sound has finished;
	 * otherwise it applies the queued mode. For example: wait sound stops, then TEL_CALL;
	 * conversation sound ends, then TEL_END; end sound stops, then finish.
	 */
	@Override
	public void onPlayerState(UMediaPlayer player, int state) {
		if (state == 3) {
			if (nMode == TEL_END) {
				activity.finish();
			} else {
				setMode(nNextMode);
			}
		} else if (state == 8) {
			// On player state 8 this sound plays in place of the failed one.
			mTelPlayer.assetPlay("nocall.mp3");
		}
	}

	protected boolean isTimer;

	/**
	 * Re-arms itself after each 300 delay while isTimer holds, so callTime keeps running until
	 * onDestroy clears the flag.
	 */
	protected void goTimer() {
		DelayTask mDelayTask = new DelayTask(new DelayTask.OnDelayTaskListener() {

			@Override
			public void onDelayComplte(int id) {
				if (id == 1) {
					if (isTimer) {
						callTime();
						goTimer();
					}
				}
			}
		});
		mDelayTask.execute(1, 300);
	}

	protected void callTime() {
		if (nMode == TEL_CALL) {
			int val = (int) ((System.currentTimeMillis() - time) / 1000);
			tv_call_time.setText(getTime(val));
		} else if (nMode == TEL_END) {
			// Toggling visibility on each tick makes the final call time blink after hang-up.
			if (tv_call_time.getVisibility() == View.VISIBLE)
				tv_call_time.setVisibility(View.GONE);
			else
				tv_call_time.setVisibility(View.VISIBLE);
		}
	}

	protected void endPlay() {
		if (isCall)
			mTelPlayer.assetPlay("end.mp3");
		else
			mTelPlayer.assetPlay("receive_end.mp3");
		tv_calling.setText(R.string.tel_call_end);
	}

	/**
	 * nNextMode is set before the player stops, so the stop or the end of the conversation sound
	 * leads to TEL_END. strSound is played as given when it is a URL; otherwise it is a file name
	 * inside the book's resource folder.
	 */
	protected void callPlay() {
		isCall = true;
		nNextMode = TEL_END;
		mTelPlayer.stop();
		if (UUtil.isUrl(strSound))
			mTelPlayer.play(strSound);
		else
			mTelPlayer.play(UDefine.RES_PATH(activity, strBookID) + strSound);
		this.time = System.currentTimeMillis();
		isTimer = true;
		goTimer();
	}

	protected void setVib() {
		Vibrator mVibrator = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		mVibrator.vibrate(500);
	}

	protected void waitPlay() {
		setVib();
		mTelPlayer.assetPlay("wait.mp3", true);
		UUtil.getRand(5);
		// After 5000 the waiting ring stops and the call is queued to connect, but only if the
		// fragment is alive and still waiting. A hang-up tap before then has already moved the
		// mode on.
		DelayTask mDelayTask = new DelayTask(new DelayTask.OnDelayTaskListener() {

			@Override
			public void onDelayComplte(int id) {
				if (id == 0) {
					if (!isAppExit && nMode == TEL_WAIT) {
						mTelPlayer.stop();
						nNextMode = TEL_CALL;
					}
				}
			}
		});
		mDelayTask.execute(0, 5000);
	}

	/**
	 * Loops the device's default ringtone until the user accepts or rejects.
	 */
	protected void receivePlay() {
		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		mTelPlayer.stop();
		mTelPlayer.play(notification.toString(), true);
	}

	/**
	 * The coin-shortage dialog pauses the call sound and offers cancel and buy; the other two
	 * types show a single OK button. The dialog cannot be cancelled, so a button must be pressed.
	 */
	private void showDialog(int type) {
		nDialogType = type;
		if (nDialogType == DIALOG_COIN_SHORTAGE) {
			mTelPlayer.pause();
			mUDialog.setText(UUtil.getString(activity,
					R.string.dialog_sms_shortage));
			mUDialog.setButton(
					UUtil.getString(activity, R.string.dialog_btn_cencel),
					UUtil.getString(activity, R.string.btn_buy));
		} else if (nDialogType == DIALOG_NO_DATA) {
			mUDialog.setText(UUtil.getString(activity,
					R.string.dialog_data_load_error));
			mUDialog.setButton(UUtil.getString(activity,
					R.string.dialog_btn_ok));
		} else if (nDialogType == DIALOG_DISCONNECT) {
			mUDialog.setText(UUtil.getString(activity,
					R.string.dialog_disconnect));
			mUDialog.setButton(UUtil.getString(activity,
					R.string.dialog_btn_ok));
		}
		mUDialog.setTitle(UUtil.getString(activity, R.string.dialog_noti));
		mUDialog.setCancel(false);
		mUDialog.showDialog();
	}

	@Override
	public void onClick(UDialog mDialog, int clickButtonType) {
		// Button type 3 closes the activity for the error dialogs. On the shortage dialog, type 1
		// resumes the paused sound and type 2 opens payment, first storing the balance for
		// onResume to compare.
		if (clickButtonType == 3) {
			if (nDialogType == DIALOG_NO_DATA
					|| nDialogType == DIALOG_DISCONNECT)
				activity.finish();
		} else if (clickButtonType == 1) {
			if (nDialogType == DIALOG_COIN_SHORTAGE) {
				mTelPlayer.restart();
			}

		} else if (clickButtonType == 2) {
			if (nDialogType == DIALOG_COIN_SHORTAGE) {
				saveCoin = UDefine.USER_COIN;
				startActivity(new Intent(activity, PaymentActivity.class));
			}
		}
	}

	/**
	 * An empty rcode means success, and only request 12's state field is checked: "short" asks to
	 * buy coins, anything else starts the call. A non-empty rcode shows the load-error dialog. A
	 * parse failure, including null bytes, shows the disconnect dialog.
	 */
	@Override
	public void onHttpResult(int nRequestCode, String strUrl, byte[] b) {
		try {
			JSONObject obj = new JSONObject(new String(b));
			String rcode = UJson.getString(obj, "rcode", "");
			if (TextUtils.isEmpty(rcode)) {
				if (nRequestCode == 12) {
					String state = UJson.getString(obj, "state", "");
					if (state.equals("short"))
						showDialog(DIALOG_COIN_SHORTAGE);
					else
						setMode(TEL_CALL);
				}
			} else {
				showDialog(DIALOG_NO_DATA);
			}
		} catch (Exception e) {
			showDialog(DIALOG_DISCONNECT);
		}
		isSend = false;
	}

}
