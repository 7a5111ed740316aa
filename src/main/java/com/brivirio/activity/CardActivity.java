/*
 * Loads the list of gacha cards for one book from the server, downloads any card files not yet
 * stored in the gacha folder, then shows the cards in a horizontal list. onCreate checks the
 * extras and sends the request. onHttpResult decodes and decrypts the reply, parses it into mList
 * and calls startGachaDown, which either shows the list at once or starts a DownloadTask whose
 * callbacks drive a progress dialog and build the adapter when the download completes. One UDialog
 * serves for both progress and errors, and nDialogType tells onClick which error is showing. Every
 * exit goes through activityFinish, which first reopens BookDetailActivity when the caller asked
 * for that.
 */
package com.brivirio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.adapter.CardListAdapter;
import com.brivirio.data.BookInfoData;
import com.brivirio.data.CardData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jijon.data.DownLoadData;
import com.jijon.task.DownloadTask;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;

public class CardActivity extends GoogleAnalyticsActivity implements HttpMultiTask.OnHttpTaskResultListener, UDialog.UDialogClickListener, DownloadTask.OnDownloadTaskListener {

	/**
	 * Error dialog kinds: showUDialog stores one in nDialogType, and onClick reads it back when a
	 * button is pressed.
	 */
	private final int					DIALOG_TIMEOUT			= 1;

	private final int					DIALOG_DATA_ERROR		= 2;

	private final int					DIALOG_DISCONNECT		= 3;

	private final int					DIALOG_LOADDATA_ERROR	= 5;

	private final int					DIALOG_DISCONNECT_ERROR	= 6;

	private int							nDialogType;

	private UDialog						mUDialog;

	private BookInfoData				mBookInfoData;
	private RequestManager				mGlide;
	private ProgressBar					pb_loading;
	private RecyclerView				rv_card;
	private LinearLayoutManager			mLinearLayoutManager;
	private ImageView					iv_back;

	/**
	 * When true, leaving this screen reopens BookDetailActivity with mBookInfoData.
	 */
	private boolean						isBookActivity;
	private String						strBID;
	private DownloadTask				downTask;
	private CardListAdapter				mCardListAdapter;
	/**
	 * Holds the cards parsed from the last successful list reply; the adapter is built on this
	 * same list object.
	 */
	public ArrayList<CardData>			mList					= new ArrayList<CardData>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mGlide = Glide.with(this);

		// Without extras there is no book id, so the screen closes at once. isBookActivity is
		// still false here, so no detail screen is reopened, and finish must cope with mUDialog
		// still being null.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			activityFinish();
			return;
		}
		mBookInfoData = bundle.getParcelable(getString(R.string.extra_bookinfo));
		strBID = bundle.getString(getString(R.string.extra_bookid));
		isBookActivity = bundle.getBoolean(getString(R.string.extra_book_detail_activity), false);

		setContentView(R.layout.activity_card);

		mUDialog = new UDialog(this, true);
		mUDialog.setUDialogClickListener(this);

		mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		rv_card = (RecyclerView) findViewById(R.id.rv_card);
		rv_card.setLayoutManager(mLinearLayoutManager);
		rv_card.setHasFixedSize(true);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.GONE);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);

		// Only a positive book id starts the request; any other value closes the screen.
		int nBID = UUtil.getInteger(strBID);
		if (nBID > 0) {
			pb_loading.setVisibility(View.VISIBLE);
			if (isCheckPremissions()) {
				finish();
			} else {
				// onHttpResult handles only request code 30, which is the same value given to this
				// task.
				HttpMultiTask task = new HttpMultiTask(this, 30);
				task.setOnHttpTaskResultListener(this);
				task.execute(getString(R.string.url_gacha_list), new HttpProtocol().getGalleryList(this, strBID));
			}
		} else {
			activityFinish();
		}
	}

	@Override
	public void onBackPressed() {
		activityFinish();
	}

	@Override
	public void finish() {
		// mUDialog is still null when onCreate closed the screen before creating it.
		if (mUDialog != null) {
			mUDialog.cancel();
		}
		Util.glideClearMemory(this);
		super.finish();
	}

	private void activityFinish() {
		if (isBookActivity) {
			Intent intent = new Intent(this, BookDetailActivity.class);
			intent.putExtra(getString(R.string.extra_bookinfo), mBookInfoData);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * An entry that fails to parse is left out.
	 */
	private ArrayList<CardData> setGachaData(JSONArray array) {
		// Entries keep their array order: with three entries where the second throws, the result
		// holds the first and the third.
		ArrayList<CardData> list = new ArrayList<CardData>();
		for (int i = 0; i < array.length(); i++) {
			CardData data = new CardData();
			try {
				data.setData(array.getJSONObject(i));
			} catch (JSONException e) {
				continue;
			}
			list.add(data);
		}
		return list;
	}

	private void setCardAdapter() {
		mCardListAdapter = new CardListAdapter(this, mGlide, mList);
		mCardListAdapter.setOnItemClickListener(new CardListAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				// Only cards whose strOpen is exactly "Y" open the viewer, and taps on any other
				// card are ignored. Glide memory is cleared before the full-size view starts.
				CardData mData = (CardData) mCardListAdapter.getItem(position);
				if (mData.strOpen.equals("Y")) {
					Util.glideClearMemory(CardActivity.this);
					Intent i = new Intent(CardActivity.this, CardViewActivity.class);
					i.putExtra(getString(R.string.extra_gacha_info), mData);
					startActivity(i);
				}
			}

		});
		rv_card.setAdapter(mCardListAdapter);
	}

	public void startGachaDown() {
		iv_back.setVisibility(View.VISIBLE);
		pb_loading.setVisibility(View.GONE);
		// An empty list leaves nothing to show, so the screen closes. This happens with an empty
		// reply or when every entry fails to parse.
		if (mList.size() > 0) {
			// 차후 다운 받아야할 파일 정보 셋팅
			Hashtable<String, String> hashList = Util.getDownloadList(mList, UDefine.GACHA_PATH(this));
			// 다운 받아야할 리스트 저장
			ArrayList<DownLoadData> downList = Util.getDownList(hashList, hashList.keys(), UDefine.GACHA_PATH(this));
			// 다운 받아야할 파일 갯수
			int nCount = hashList.size();
			if (nCount > 0) {
				mUDialog.setTitle(getString(R.string.dialog_progress_title));
				// Progress runs from 0 to the number of files, and onDownloadCount sets it one
				// past each reported index. With 4 files, index 3 shows 4 of 4.
				mUDialog.setProgress(getString(R.string.dialog_progress_text), getString(R.string.dialog_progress_help), 0, nCount);
				mUDialog.setButton((byte) 3);
				// The dialog can't be dismissed while files download, and the list adapter is
				// attached only in onDownloadcompleted.
				mUDialog.setCancelable(false);
				mUDialog.showDialog();

				downTask = null;
				downTask = new DownloadTask(this, 0, downList, false);
				downTask.setOnDownloadTaskListener(this);
				downTask.execute();
			} else {
				setCardAdapter();
			}
		} else {
			activityFinish();
		}
	}

	/**
	 * Both data-error kinds show the same message, and only the disconnect-error kind uses the
	 * close label. An unknown type keeps the previous text and button.
	 */
	private void showUDialog(int nType) {
		nDialogType = nType;
		switch (nDialogType) {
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
		case DIALOG_LOADDATA_ERROR:
			mUDialog.setText(getString(R.string.dialog_data_load_error));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;
		case DIALOG_DISCONNECT_ERROR:
			mUDialog.setText(getString(R.string.dialog_disconnect));
			mUDialog.setButton(getString(R.string.dialog_btn_close));
			break;
		}
		mUDialog.setCancel(false);
		mUDialog.setTitle(getString(R.string.dialog_noti));
		mUDialog.showDialog();
	}

	// ========================================================================================
	// 클릭 리스너
	// ========================================================================================

	public void onFinishClicked(View v) {
		activityFinish();
	}

	@Override
	public void onClick(UDialog dialog, int buttonId) {
		// Only button 3 acts: for each defined dialog kind it leaves the screen. Buttons 1 and 2
		// do nothing.
		switch (buttonId) {
		case 1:
			switch (nDialogType) {
			}
			break;
		case 2:
			switch (nDialogType) {
			}
			break;
		case 3:
			switch (nDialogType) {
			case DIALOG_TIMEOUT:
			case DIALOG_DATA_ERROR:
			case DIALOG_DISCONNECT:
			case DIALOG_LOADDATA_ERROR:
			case DIALOG_DISCONNECT_ERROR:
				activityFinish();
				break;
			}
			break;
		}
	}

	// ========================================================================================
	// 통신 처리
	// ========================================================================================
	@Override
	public void onHttpResult(int nRequestCode, String strRequestUrl, byte[] resultByte) {
		HttpResultData resultData = new HttpResultData();
		String sResult = new String(resultByte);
		// For request 30 the body is Base64-decoded and passed to Util.getByteDecrypt. If either
		// step throws, sResult keeps the raw text and parsing goes on with it.
		if (nRequestCode == 30) {
			try {
				byte[] b = Base64.decode(resultByte, Base64.DEFAULT);
				if (b != null) {
					sResult = new String(Util.getByteDecrypt(b));
				}
			} catch (Exception e) {

			}
		}

		// A reply that HttpResultData can't parse is treated as a lost connection.
		try {
			resultData.setData(sResult);
		} catch (Exception e) {
			showUDialog(DIALOG_DISCONNECT);
			return;
		}
		// On code "0", the same decoded text is parsed again, this time as a JSON array of cards.
		// "-1100" maps to the disconnect dialog, "-1200" to the timeout dialog, and any other code
		// to the data error dialog.
		if (resultData.getCode().equals("0")) {
			switch (nRequestCode) {
			case 30:
				try {
					// mList must be replaced before startGachaDown runs, because that method reads
					// it and hands it to the adapter.
					mList = setGachaData(new JSONArray(sResult));
					startGachaDown();
				} catch (Exception e) {
					showUDialog(DIALOG_DATA_ERROR);
				}
				break;
			}
		} else if (resultData.getCode().equals("-1100")) {
			showUDialog(DIALOG_DISCONNECT);
		} else if (resultData.getCode().equals("-1200")) {
			showUDialog(DIALOG_TIMEOUT);
		} else {
			showUDialog(DIALOG_DATA_ERROR);
		}
	}

	// ========================================================================================
	// 파일 다운로드 처리
	// ========================================================================================
	@Override
	public void onDownloadcompleted() {
		// Nothing happens if the screen is already closing. The adapter is attached 30 ms later
		// through a Handler on the calling thread's looper, and any exception while building it is
		// dropped.
		if (!isFinishing()) {
			mUDialog.cancel();
			Handler mDelayHandler = new Handler();
			mDelayHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						setCardAdapter();
					} catch (Exception e) {
					}
				}
			}, 30L);
		}
	}

	@Override
	public void onDownloadCount(int index, int count) {
		// index is zero-based, so adding 1 makes the dialog count the finished files.
		mUDialog.setProgress(index + 1);

	}

	@Override
	public void onDownloadSize(int size, int fileSize) {
	}

	@Override
	public void onDownloadError(int index, int errorCode) {
	}

	@Override
	public void onDownloadCancel(int id) {
	}

}
