/*
 * Shows an attendance calendar popup. It builds a grid of 28 local day entries, shows them through
 * CarlenderListAdapter and sets a formatted title. It also handles HttpMultiTask results: type 1
 * bodies are decoded and decrypted, then parsed into HttpResultData, and any error code opens one
 * of three notice dialogs. Pressing the dialog button reported as 3 on any of those dialogs closes
 * the activity through finish, which plays the popup exit animation.
 */
package com.brivirio.activity;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirio.adapter.CarlenderListAdapter;
import com.brivirio.data.CarlenderData;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsFragmentActivity;
import com.brivirio.secretlove.MyApplication;
import com.brivirio.secretlove.R;
import com.brivirio.util.UGoogleAnalytics;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UDebug;

import java.util.ArrayList;
import java.util.List;

public class CarlenderActivity extends GoogleAnalyticsFragmentActivity implements UDialog.UDialogClickListener, HttpMultiTask.OnHttpTaskResultListener {

	public boolean isPopup;

	private final String TAG = CarlenderActivity.class.getSimpleName();

	private UDialog mUDialog;
	/**
	 * Dialog kinds passed to showUDialog. nDialogType keeps the last one shown so onClick knows
	 * which dialog was answered.
	 */
	private final int DIALOG_TIMEOUT = 1;
	private final int DIALOG_DATA_ERROR = 2;
	private final int DIALOG_DISCONNECT = 3;
	private int nDialogType;
	
	private Toast mToast;
	private String strTitle;
	private ProgressBar pb_loading;
	private GridView gv_list;
	public int nListHeight;
	/**
	 * Replaced in initDisplay by the result of getList, and that same list is the one handed to
	 * the adapter.
	 */
	public List<CarlenderData> mList = new ArrayList<CarlenderData>();

	private CarlenderListAdapter mCarlenderListAdapter;
	public int nBookInfoIndex; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		UDebug.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);	
		UGoogleAnalytics.onCreate((MyApplication) getApplication(), TAG);
		setContentView(R.layout.activity_carlender);
		initDisplay();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so that every close path uses ani_popup_out as its exit
		// animation and has no enter animation. That includes onFinishClicked and the dialog
		// clicks.
		overridePendingTransition(0, R.anim.ani_popup_out);
	}

	@Override
	protected void onDestroy() {
		// Cancels a toast that is still showing so it does not outlive the activity.
		if (mToast != null)
			mToast.cancel();
		super.onDestroy();
	}

	private void showToast(int rsid) {
		// Cancels the previous toast so that repeated calls replace it instead of queueing behind
		// it.
		if (mToast != null)
			mToast.cancel();
		mToast = Toast.makeText(this, rsid, Toast.LENGTH_SHORT);
		mToast.show();
	}
	
	public void onFinishClicked(View v) {
		finish();
	}

	public void onEmptyClicked(View v) {
	}

	private void initDisplay() {
		// The dialog must exist before showUDialog runs; until then showUDialog does nothing.
		mUDialog = new UDialog(this, true);
		mUDialog.setUDialogClickListener(this);

		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		gv_list = (GridView) findViewById(R.id.gv_list);

		// The list is built before the adapter is created, so the grid is filled at once.
		mList = getList();
		mCarlenderListAdapter = new CarlenderListAdapter(this, mList);
		gv_list.setAdapter(mCarlenderListAdapter);
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int nPos, long id) {

			}
		});

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// Formats the fixed label into the popup_title resource string.
		tv_title.setText(getString(R.string.popup_title, "출석체크"));

	
	}

	/**
	 * Returns 28 entries, each of type ATTEND_COIN worth 1 coin and 1 lips. Even indices 0, 2, …,
	 * 26 are marked "Y" and odd ones "N", so 14 of each. The local list shadows the mList field.
	 */
	public ArrayList<CarlenderData> getList() {
		ArrayList<CarlenderData> mList = new ArrayList<CarlenderData>();
		for(int i=0; i< 28; i++){
			CarlenderData info = new CarlenderData();
			info.nType = CarlenderData.ATTEND_COIN;
			info.nCoin = 1;
			info.nLips = 1;
			if(i % 2 == 0)
				info.strAttend = "Y";
			else
				info.strAttend = "N";
			mList.add(info);
		}
		return mList;
	}


	private void showUDialog(int dialogType) {
		if (mUDialog != null) {
			nDialogType = dialogType;
			// An unrecognized type leaves the dialog's previous text, but the title is still set
			// and the dialog is still shown.
			switch(nDialogType) {
			case DIALOG_TIMEOUT:
				mUDialog.setText(getString(R.string.dialog_timeout));
				mUDialog.setButton(getString(R.string.dialog_btn_ok));
				break;
			case DIALOG_DATA_ERROR:
				mUDialog.setText(getString(R.string.dialog_data_load_error));
				mUDialog.setButton(getString(R.string.dialog_btn_ok));
				break;
			case DIALOG_DISCONNECT:
				mUDialog.setText(getString(R.string.dialog_disconnect));
				mUDialog.setButton(getString(R.string.dialog_btn_ok));
				break;
			} 
			mUDialog.setTitle(getString(R.string.dialog_noti));
			mUDialog.setCancel(true);
			mUDialog.showDialog();
		}
	}

	@Override
	public void onClick(UDialog dialog, int which) {
		// Only a click reported as 3 acts, and for each of the three known dialog types it closes
		// the activity.
		if (which == 3) {
			switch(nDialogType) {
			case DIALOG_TIMEOUT:
			case DIALOG_DATA_ERROR:
			case DIALOG_DISCONNECT:
				finish();
				break;
			}
		}
	}

	@Override
	public void onHttpResult(int type, String url, byte[] resultData) {
		HttpResultData mHttpResultData = new HttpResultData();
		// The loading bar is hidden first, so it disappears on every path below, error paths
		// included.
		pb_loading.setVisibility(View.GONE);

		// The raw bytes read as text are the fallback used when decoding is skipped or fails.
		String strResult = new String(resultData);
		// Type 1 bodies are Base64 and then passed through Util.getByteDecrypt. If either step
		// throws, strResult keeps the raw text and the parse below decides what happens.
		if (type == 1)  {
			try {
				byte[] decodeData = Base64.decode(resultData, Base64.DEFAULT);
				if (decodeData != null) {
					strResult = new String(Util.getByteDecrypt(decodeData));
				}
			} catch (Exception e) {}
		}

		// A body that HttpResultData cannot parse is treated as a disconnect, and processing stops
		// there.
		try {
			mHttpResultData.setData(strResult);
		} catch (Exception e) {
			showUDialog(DIALOG_DISCONNECT);
			return;
		}

		// Code "0" means success and needs nothing more here. "-1100" opens the disconnect dialog,
		// "-1200" the timeout dialog, and any other code, such as "-1300", the data error dialog.
		if(!mHttpResultData.getCode().equals("0")) {
			if(mHttpResultData.getCode().equals("-1100")) { 
				// code 실패
				showUDialog(DIALOG_DISCONNECT);
			} else if(mHttpResultData.getCode().equals("-1200")) {
				// timeout
				showUDialog(DIALOG_TIMEOUT);
			} else { 
				// 기타 실패
				showUDialog(DIALOG_DATA_ERROR);
			}
		}
	}
}
