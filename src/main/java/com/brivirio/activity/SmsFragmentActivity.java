/*
 * Hosts one FragmentSms for a single SMS room and feeds it the book id, chapter, page, name, reply
 * and usage flag taken from the launching intent. While open, it publishes the room id through
 * UDefine.SMS_BOOK_ID and UDefine.SMS_ACTIVITY, plays silent.mp3 on a background player and
 * cancels the room's notification. A broadcast receiver either refreshes the fragment when a
 * message arrives for the current room or switches the screen to the room named in the broadcast.
 * On finish, the shared room id is cleared, the matching list entry loses its new flag, and the
 * result reports whether the fragment sent a message.
 */
package com.brivirio.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.vellezo.offerwall.Vellezo;

import com.brivirio.fragment.FragmentSms;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;
import com.brivirio.util.Util;
import com.jijon.util.UUtil;

public class SmsFragmentActivity extends GoogleAnalyticsActivity {
	/**
	 * Values for the sms-type extra; SmsListActivity passes SMS_CHATTING when it opens a room from
	 * its list.
	 */
	public static String SMS_EPISODE = "1";
	public static String SMS_CHATTING = "2";

	private FragmentSms mFragment;

	private UMediaPlayer mPlayer;
	private UMediaPlayer mBgmPlayer;

	private String strName = "";
	private String strBookID = "";
	private String strChapterID = "";
	private String strCurPage = "";
	private String strReply = "";
	/**
	 * Stays "N" only when the intent has no extras; if extras exist but lack the usage key,
	 * getString gives null and onCreate turns it into "Y".
	 */
	private String strSms = "N";
	public String strType = "";

	/**
	 * 100 is the value SmsListActivity sends, and onCreate then discards any reply text.
	 */
	public int nSmsType;

	/**
	 * Set from the extra and again by the receiver; when true, GoodFragmentActivity is opened on
	 * top with the room id and name.
	 */
	public boolean isSmsVoice = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Vellezo.setUid(UUtil.getDevicesUUID(this));

		isSmsVoice = false;

		Bundle extra = getIntent().getExtras();

		IntentFilter intentFilter = new IntentFilter();  // BroadcastReceiver 생성 및 등록
		intentFilter.addAction(UUtil.getString(this, R.string.action_sms_add));
		intentFilter.addAction(UUtil.getString(this, R.string.action_sms_receive));

		mPlayer = new UMediaPlayer(this);
		mBgmPlayer = new UMediaPlayer(this);

		// Registered here and unregistered only in onDestroy, so room broadcasts are handled while
		// paused too.
		registerReceiver(mBroadcastReceiver, intentFilter);

		if (extra != null) {
			nSmsType = extra.getInt(getString(R.string.extra_activity_type));
			strBookID = extra.getString(getString(R.string.extra_bookid));
			isSmsVoice = extra.getBoolean(getString(R.string.extra_sms_voice), false);
			strChapterID = extra.getString(getString(R.string.extra_chapterid));
			strCurPage = extra.getString(getString(R.string.extra_cur_page));
			strName = extra.getString(getString(R.string.extra_cter_name));
			strReply = extra.getString(getString(R.string.extra_sms_reply));
			strSms = extra.getString(getString(R.string.extra_sms_use));
			strType = extra.getString(getString(R.string.extra_sms_type));
		}

		if(strSms == null) {
			strSms = "Y";
		}

		// Shares the open room with other code; finish resets it to an empty string.
		UDefine.SMS_BOOK_ID = strBookID;

		// Rooms opened from the list never start with a reply, even if one was passed.
		if(nSmsType == 100) {
			strReply = "";
		}

		// The background player is paused in onPause and restarted in onResume, together with the
		// voice player.
		mBgmPlayer.assetPlay("silent.mp3", true);

		setContentView(R.layout.activity_full_fragment);

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the numeric book id plus NOTI_SMS, so each room's notification is
		// cancelled on its own.
		nm.cancel(UUtil.getInteger(strBookID) + UDefine.NOTI_SMS);

		// When isCheckPremissions is true, reg_Premissions runs and no fragment is built here;
		// otherwise the fragment is built at once.
		if(isCheckPremissions()) {
			reg_Premissions();
		} else {
			Premissions_Completed();
		}
	}

	@Override
	protected void Premissions_Completed() {
		// Always creates a fresh fragment from the current fields before any GoodFragmentActivity
		// is stacked on top.
		selectFragment();

		if(isSmsVoice) {
			Intent intent = new Intent(this, GoodFragmentActivity.class);
			intent.putExtra(getString(R.string.extra_bookid), strBookID);
			intent.putExtra(getString(R.string.extra_cter_name), strName);
			startActivity(intent);
		}
	}

	@Override
	protected boolean isFullScreen() {
		return false;
	}

	@Override
	protected void onPause() {
		if(mBgmPlayer != null) {
			mBgmPlayer.pause();
		}

		if(mPlayer != null) {
			mPlayer.pause();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		// Set true on every resume but cleared only in onDestroy, so it stays true while the
		// activity is paused.
		UDefine.SMS_ACTIVITY = true;

		if(mPlayer != null) {
			mPlayer.restart();
		}

		if(mBgmPlayer != null) {
			mBgmPlayer.restart();
		}

		super.onResume();
	}

	@Override
	public void finish() {
		if(mFragment != null) {
			// The result comes from the fragment's isSmsSend flag and is set before super.finish
			// so the caller receives it; destory then releases the fragment.
			setResult(mFragment.isSmsSend ? RESULT_OK : RESULT_CANCELED);
			mFragment.destory();
		}

		UDefine.SMS_BOOK_ID = "";

		// Only the first entry whose book id matches has isNew cleared; the list screen reloads
		// from this shared list on resume.
		if(UDefine.SMS_LIST_DATA != null) {
			for(int i = 0;i < UDefine.SMS_LIST_DATA.size(); i++) {
				if(UDefine.SMS_LIST_DATA.get(i).strBookID.equals(strBookID)) {
					UDefine.SMS_LIST_DATA.get(i).isNew = false;
					break;
				}
			}
		}

		Util.glideClearMemory(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		UDefine.SMS_ACTIVITY = false;

		if(mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}

		if(mPlayer != null) {
			mPlayer.stop();
			mPlayer.destory();
			mPlayer = null;
		}

		if(mBgmPlayer != null) {
			mBgmPlayer.stop();
			mBgmPlayer.destory();
			mBgmPlayer = null;
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back does nothing unless goFinish allows it; when the good panel is showing, back hides
		// it instead of leaving.
		if (mFragment.goFinish()){
			if(mFragment.isGoodShow()) {
				mFragment.hideGoodShow();
			} else {
				if(mFragment.isSmsSend) {
					setResult(RESULT_OK);
				} else {
					setResult(RESULT_CANCELED);
				}

				finish();
			}
		}
	}

	/**
	 * Does nothing once onDestroy has released the player.
	 */
	public void play(String url) {
		if(mPlayer != null) {
			mPlayer.play(url);
		}
	}

	/**
	 * Only views tagged "FINISH" close the screen; untagged views and other tags are ignored.
	 */
	public void onClicked(View view) {
		String strTag = (String)view.getTag();
		if(TextUtils.isEmpty(strTag))
			return;

		if(strTag.equals("FINISH")) {
			finish();
		}
	}

	public void selectFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// Nulling first means a new FragmentSms is created on every call and replaces whatever is
		// in lay_content.
		mFragment = null;

		if (mFragment == null) {
			mFragment = new FragmentSms();
		}

		mFragment.setInitData(strBookID, strChapterID, strCurPage, strName, strReply, strSms);
		ft.replace(R.id.lay_content, mFragment);
		// Allowing state loss lets the commit go through even after the activity state was saved,
		// at the risk of the transaction not surviving a restore.
		ft.commitAllowingStateLoss();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction ();

			// Refreshes only when the broadcast's room id equals the open room; an empty id on
			// either side is ignored.
			if(action.equals(UUtil.getString(context, R.string.action_sms_add))) {
				Bundle bundle = intent.getExtras();
				if(bundle != null) {
					String strRoomID = bundle.getString(getString(R.string.extra_bookid));
					if(TextUtils.isEmpty(strRoomID) || TextUtils.isEmpty(strBookID)) {
						return;
					}

					if(strRoomID.equals(strBookID) && mFragment != null) {
						mFragment.addSmsData(true);
					}
				}
			} else if(action.equals(UUtil.getString(context, R.string.action_sms_receive))) {
				// Switches this screen to the broadcast's room at chapter and page "0" with no
				// reply, keeping the current usage flag; an existing fragment is re-initialised
				// without a new transaction.
				Bundle bundle = intent.getExtras();
				if(bundle != null) {
					strBookID = bundle.getString(getString(R.string.extra_bookid));
					strName = bundle.getString(getString(R.string.extra_cter_name));

					if(mFragment != null) {
						mFragment.setInitData(strBookID, "0", "0", strName, "", strSms);
					} else {
						// The fragment built after the permission request starts from these.
						strChapterID = "0";
						strCurPage = "0";
						strReply = "";
					}

					// Keeps the shared room id in step with the room now shown.
					UDefine.SMS_BOOK_ID = strBookID;

					isSmsVoice = bundle.getBoolean(getString(R.string.extra_sms_voice), false);

					if(isSmsVoice) {
						Intent intent1 = new Intent(SmsFragmentActivity.this, GoodFragmentActivity.class);
						intent1.putExtra(getString(R.string.extra_bookid), strBookID);
						intent1.putExtra(getString(R.string.extra_cter_name), strName);
						startActivity(intent1);
					}
				}
			}
		}
	};
}
