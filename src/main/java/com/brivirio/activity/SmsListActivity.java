/*
 * Shows the user's SMS rooms and lets them open or leave one. On create, it asks the server for
 * the room list with request code 15. The reply is Base64-decoded and decrypted when possible,
 * then parsed and stored in UDefine.SMS_LIST_DATA, and SmsRoomListAdapter shows it. Tapping a row
 * opens SmsFragmentActivity in chatting mode. The other row action asks for confirmation and then
 * sends a room-out request with code 37; on success, that request removes the room from the shared
 * list and from the local database. Broadcasts about added or received SMS request the whole list
 * again.
 */
package com.brivirio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.brivirio.adapter.SmsRoomListAdapter;
import com.brivirio.data.SmsListData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.util.db.DatabaseManager;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UJson;
import com.jijon.util.UUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmsListActivity extends GoogleAnalyticsActivity implements HttpMultiTask.OnHttpTaskResultListener, SmsRoomListAdapter.OnItemClickListener, UDialog.UDialogClickListener {
	private ProgressBar pb_loading;
	private ListView lv_smslist;

	private RequestManager mGlide;

	private DatabaseManager mDatabaseManager;

	/**
	 * These ids only choose the toast text in showToast; any other value shows nothing.
	 */
	private final int DIALOG_TIMEOUT = 1;
	private final int DIALOG_DATA_ERROR = 2;
	private final int DIALOG_DISCONNECT = 3;

	private UDialog mUDialog;
	private SmsListData mSmsListData;
	private SmsRoomListAdapter mSmsRoomListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mGlide = Glide.with(this);

		mUDialog = new UDialog(this, true);
		mUDialog.setUDialogClickListener(this);

		setContentView(R.layout.activity_smslist);
		initDisplay();

		IntentFilter intentFilter = new IntentFilter();  // BroadcastReceiver 생성 및 등록
		intentFilter.addAction(UUtil.getString(this, R.string.action_sms_add));
		intentFilter.addAction(UUtil.getString(this, R.string.action_sms_receive));
		registerReceiver(mBroadcastReceiver, intentFilter);

		// When isCheckPremissions is true, the screen closes at once without loading the list.
		if(isCheckPremissions()) {
			finish();
		} else {
			sendRoomList();
		}
	}

	@Override
	protected void onResume() {
		if(mSmsRoomListAdapter != null) {
			// Reloading from the shared list picks up changes made elsewhere, such as the isNew
			// flag cleared by SmsFragmentActivity.finish.
			mSmsRoomListAdapter.reload(UDefine.SMS_LIST_DATA);
		}

		if(mDatabaseManager != null) {
			// The database manager is released on every resume and created again only when a
			// room-out succeeds.
			mDatabaseManager.destroy();
		}

		mDatabaseManager = null;

		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.ani_popup_out);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private void initDisplay() {
		pb_loading = findViewById(R.id.pb_loading);

		lv_smslist = findViewById(R.id.lv_smslist);
	}

	private void sendRoomList() {
		pb_loading.setVisibility(View.VISIBLE);
		// Code 15 routes the reply to the list branch of onHttpResult.
		HttpMultiTask httpMultiTask = new HttpMultiTask(this, 15);
		httpMultiTask.setOnHttpTaskResultListener(this);
		httpMultiTask.execute(getString(R.string.url_room_list), new HttpProtocol().getDeviceId(this));
	}

	private void showToast(int nType) {
		switch(nType) {
			case DIALOG_TIMEOUT:
				Util.showToast(this, R.string.dialog_timeout);
				break;

			case DIALOG_DATA_ERROR:
				Util.showToast(this, R.string.dialog_data_load_error);
				break;

			case DIALOG_DISCONNECT:
				Util.showToast(this, R.string.dialog_disconnect);
				break;
		}
	}

	public void onClicked(View view) {
		String strTag = (String)view.getTag();
		if(TextUtils.isEmpty(strTag))
			return;

		if(strTag.equals("FINISH")) {
			finish();
		}
	}

	@Override
	public void onHttpResult(int requestCode, String url, byte[] data) {
		pb_loading.setVisibility(View.GONE);
		HttpResultData httpResultData = new HttpResultData();

		// The raw text is kept as a fallback: if Base64 decoding or decryption throws, the
		// exception is swallowed and the plain body is parsed instead.
		String strResult = new String(data);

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
			// A body that HttpResultData cannot read is reported as a disconnect.
			showToast(DIALOG_DISCONNECT);
			return;
		}

		// "0" means success, "-1100" a disconnect, "-1200" a timeout, and any other code a data
		// error.
		if (httpResultData.getCode().equals("0")) {
			if(requestCode == 15) {
				try{
					// The whole body is read as a JSON array and the adapter is rebuilt on each
					// list reply; a parse failure is silent and keeps the previous list on screen.
					JSONArray jsonResult = new JSONArray(strResult);
					UDefine.SMS_LIST_DATA = Util.setSmsListData(this, jsonResult);

					mSmsRoomListAdapter = new SmsRoomListAdapter(this, mGlide, UDefine.SMS_LIST_DATA);
					mSmsRoomListAdapter.setOnItemClickListener(this);
					lv_smslist.setAdapter(mSmsRoomListAdapter);
				} catch (Exception e) {
				}
			} else if (requestCode == 37) {
				try{
					JSONObject jsonResult = new JSONObject(strResult);
					// A missing state field counts as "fail".
					String strState = UJson.getString(jsonResult, "state", "fail");
					if(strState.equals("success")) {
						if(mSmsListData != null) {
							// mSmsListData is the row chosen in onItemClick; it is removed by
							// reference, and the list is then redrawn.
							UDefine.SMS_LIST_DATA.remove(mSmsListData);
							mSmsRoomListAdapter.reload(UDefine.SMS_LIST_DATA);
							Util.showToast(this, "[" + mSmsListData.strName + "]" + UUtil.getString(this, R.string.toast_room_out));
						}

						if(mDatabaseManager == null) {
							mDatabaseManager = new DatabaseManager(this);
						}
						// Deletes the local rows stored for the room's book id.
						mDatabaseManager.smsDelete(mSmsListData.strBookID);

					} else {
						Util.showToast(this, R.string.toast_room_out_error);
					}
				} catch(Exception e) {
					Util.showToast(this, R.string.toast_room_out_error);
				}
			}
		} else if (httpResultData.getCode().equals("-1100")) {
			showToast(DIALOG_DISCONNECT);
		} else if (httpResultData.getCode().equals("-1200")) {
			showToast(DIALOG_TIMEOUT);
		} else {
			showToast(DIALOG_DATA_ERROR);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction ();
			// Either action triggers a full list request, showing the spinner each time.
			if(action.equals(UUtil.getString(context, R.string.action_sms_add)) || action.equals(UUtil.getString(context, R.string.action_sms_receive))) {
				sendRoomList();
			}
		}
	};

	@Override
	public void onItemClick(int nType, int nCount) {
		// nCount is the row index into the shared list; the chosen entry is remembered for the
		// dialog and the room-out reply.
		mSmsListData = UDefine.SMS_LIST_DATA.get(nCount);

		// Type 0 opens the room and type 1 asks to leave it.
		if(nType == 0) {
			Intent intent = new Intent(this, SmsFragmentActivity.class);
			// 100 makes SmsFragmentActivity drop any reply; chapter and page start at "0".
			intent.putExtra(getString(R.string.extra_activity_type), 100);
			intent.putExtra(getString(R.string.extra_bookid), mSmsListData.strBookID);
			intent.putExtra(getString(R.string.extra_chapterid), "0");
			intent.putExtra(getString(R.string.extra_cur_page), "0");
			intent.putExtra(getString(R.string.extra_cter_name), mSmsListData.strName);
			intent.putExtra(getString(R.string.extra_sms_reply), "");
			intent.putExtra(getString(R.string.extra_sms_use), mSmsListData.strSms);
			intent.putExtra(getString(R.string.extra_sms_type), SmsFragmentActivity.SMS_CHATTING);
			startActivity(intent);
		} else if(nType == 1) {
			mUDialog.setText(getString(R.string.dialog_roomout));
			mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.btn_delete));
			mUDialog.setTitle(getString(R.string.dialog_noti));
			mUDialog.setCancel(true);
			mUDialog.showDialog();
		}
	}

	@Override
	public void onClick(UDialog dlg, int nCount) {
		// 2: delete button
		if (nCount == 2) {
			// Code 37 routes the reply to the room-out branch; any other dialog button does
			// nothing.
			pb_loading.setVisibility(View.VISIBLE);
			HttpMultiTask httpMultiTask = new HttpMultiTask(this, 37);
			httpMultiTask.setOnHttpTaskResultListener(this);
			httpMultiTask.execute(getString(R.string.url_room_out), new HttpProtocol().getRoomOut(this, mSmsListData.strBookID, true));
		}
	}
}
