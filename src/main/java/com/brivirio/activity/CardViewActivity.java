/*
 * Shows one card passed in as an extra: its decrypted image, its title, its scrollable text and an
 * optional sound played through UMediaPlayer. onCreate fills in the text and applies an
 * orientation through onChangeClicked. imgDownload then either shows the card at once or downloads
 * its files under a progress dialog and shows it from onDownloadcompleted. The media player
 * follows the lifecycle: it pauses in onPause, restarts in onResume and is released in onDestroy.
 * A button toggles between portrait and landscape, which changes the image padding and whether the
 * help panel shows.
 */
package com.brivirio.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirio.data.CardData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.MyApplication;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jijon.data.DownLoadData;
import com.jijon.task.DownloadTask;
import com.jijon.util.UDebug;
import com.jijon.util.UUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CardViewActivity extends GoogleAnalyticsActivity implements DownloadTask.OnDownloadTaskListener {

	private final String		TAG	= CardViewActivity.class.getSimpleName();

	private RequestManager		mGlide;
	private UMediaPlayer		mUMediaPlayer;
	private UDialog				mUDialog;

	private RelativeLayout		lay_card;
	private RelativeLayout		lay_help;
	private ImageView			iv_card;
	private TextView			tv_title;
	private TextView			tv_text;

	private CardData			mCardData;
	private DownloadTask		downTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		UDebug.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		mGlide = Glide.with(this);

		Bundle bundle = getIntent().getExtras();
		// With no extras, the player and the dialog are never created, which is why the lifecycle
		// methods check them for null.
		if (bundle == null) {
			finish();
			return;
		}
		mUMediaPlayer = new UMediaPlayer(this);
		mUDialog = new UDialog(this, true);
		mCardData = bundle.getParcelable(getString(R.string.extra_gacha_info));

		setContentView(R.layout.activity_card_view);

		lay_card = (RelativeLayout) findViewById(R.id.lay_card);
		lay_help = (RelativeLayout) findViewById(R.id.lay_help);

		iv_card = (ImageView) findViewById(R.id.iv_card);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_text.setMovementMethod(new ScrollingMovementMethod());

		// Applies the starting layout by flipping the orientation the activity currently requests;
		// the null view is never read.
		onChangeClicked(null);

		tv_title.setText(mCardData.strTitle);
		tv_text.setText(mCardData.strText);

		if (isCheckPremissions()) {
			finish();
		} else {
			imgDownload();
		}
	}

	// ========================================================================================
	// Activity
	// ========================================================================================
	@Override
	protected void onResume() {
		super.onResume();
		if (mUMediaPlayer != null) {
			mUMediaPlayer.restart();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mUMediaPlayer != null) {
			mUMediaPlayer.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (mUDialog != null) {
			mUDialog.cancel();
		}
		if (mUMediaPlayer != null) {
			mUMediaPlayer.stop();
			mUMediaPlayer.destory();
			mUMediaPlayer = null;
		}
		super.onDestroy();
	}

	private void initCard() {
		// The whole image is decrypted here, up front, while the view itself is loaded 10 ms later
		// through the image view's post queue.
		final byte[] imgData = Util.getDecryptionImageData(UDefine.GACHA_PATH(this), mCardData.strImage);
		iv_card.postDelayed(new Runnable() {

			@Override
			public void run() {
				// nWidth is taken as the shorter screen side. A 1280x720 screen gives 720x1280,
				// which is below 1080, so the image is scaled to 720x1280, or to 360x640 when
				// Util.isLowLoad is true. A 1920x1080 screen loads the image at full size.
				int nWidth = UUtil.PX_WIDTH;
				int nHeight = UUtil.PX_HEIGHT;
				if (UUtil.PX_WIDTH > UUtil.PX_HEIGHT) {
					nWidth = UUtil.PX_HEIGHT;
					nHeight = UUtil.PX_WIDTH;
				}
				if (nWidth < 1080) { // FULL HD 이하
					if (Util.isLowLoad()) {
						nWidth /= 2;
						nHeight /= 2;
					}
					// Both Glide caches are skipped, so each load decodes the freshly decrypted
					// bytes.
					mGlide.load(imgData).dontAnimate().override(nWidth, nHeight).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(iv_card);
				} else {
					mGlide.load(imgData).dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(iv_card);
				}
			}
		}, 10L);

		if (!TextUtils.isEmpty(mCardData.strSound)) {
			File file = new File(UDefine.GACHA_PATH(this), mCardData.strSound);
			if (file.exists()) {
				// When the app's sound value is 0, a toast warns the user. ADJUST_SAME with
				// FLAG_SHOW_UI only brings up the system volume control and leaves the music
				// volume unchanged.
				if (MyApplication.getInstance().getSoundValue(this) == 0) {
					Util.showToast(this, R.string.toast_sound_mute);
					AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				}
				mUMediaPlayer.play(UDefine.GACHA_PATH(this) + mCardData.strSound, true);
			}
		}
	}

	public void imgDownload() {
		File file;
		// 사운드가 없으면 이미지, 있으면 사운드 파일로 다운로드 여부 확인
		boolean isSoundEmpty = TextUtils.isEmpty(mCardData.strSound);
		if (isSoundEmpty) {
			file = new File(UDefine.GACHA_PATH(this), mCardData.strImage);
		} else {
			file = new File(UDefine.GACHA_PATH(this), mCardData.strSound);
		}
		// When a sound is set, only the sound file is checked. initCard then runs as soon as that
		// file exists, even though it also reads the image.
		if (file.exists()) {
			initCard();
		} else {
			List<CardData> list = new ArrayList<CardData>();
			list.add(mCardData);
			Hashtable<String, String> hashList = Util.getDownloadList(list, UDefine.GACHA_PATH(this));
			// 다운 받아야할 리스트 저장
			ArrayList<DownLoadData> downList = Util.getDownList(hashList, hashList.keys(), UDefine.GACHA_PATH(this));
			mUDialog.setTitle(getString(R.string.dialog_progress_title));
			// The bar's maximum is the card's nSize, and onDownloadSize sets the bar to each
			// reported size, so both must use the same unit.
			mUDialog.setProgress(getString(R.string.dialog_progress_text), getString(R.string.dialog_progress_help), 0, mCardData.nSize);
			mUDialog.setButton((byte) 3);
			mUDialog.setCancelable(false);
			mUDialog.showDialog();

			downTask = null;
			downTask = new DownloadTask(this, 0, downList, false);
			downTask.setOnDownloadTaskListener(this);
			downTask.execute();
		}
	}

	private void setUiOrientation(int type) {
		if (type == 0) {
			iv_card.setPadding(0, 0, 0, 0);
			lay_help.setVisibility(View.GONE);
		} else {
			// Phones and other devices use different dp paddings around the card in landscape.
			if (UDefine.isPhone) {
				iv_card.setPadding(UUtil.getDptoPx(this, 45), UUtil.getDptoPx(this, 30), UUtil.getDptoPx(this, 15), UUtil.getDptoPx(this, 30));
			} else {
				iv_card.setPadding(UUtil.getDptoPx(this, 50), UUtil.getDptoPx(this, 60), UUtil.getDptoPx(this, 30), UUtil.getDptoPx(this, 60));
			}
			lay_help.setVisibility(View.VISIBLE);
		}
	}

	// ========================================================================================
	// 클릭 리스너
	// ========================================================================================
	public void onChangeClicked(View v) {
		// type 0 means the portrait layout and 1 the landscape layout. A landscape request
		// switches to portrait and a portrait request to landscape, keeping the sensor variant if
		// it was set. Any other requested orientation stays unchanged and gets the portrait
		// layout.
		int type = 0;
		if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			// 세로모드
			type = 0;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			type = 1;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			// 세로모드
			type = 0;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
			type = 1;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		setUiOrientation(type);
	}

	public void onFinishClicked(View v) {
		finish();
	}

	// ========================================================================================
	// 파일 다운로드 처리
	// ========================================================================================
	@Override
	public void onDownloadcompleted() {
		// If the screen is closing, nothing happens; otherwise the progress dialog closes and the
		// card is shown.
		if (!isFinishing()) {
			mUDialog.cancel();
			initCard();
		}
	}

	@Override
	public void onDownloadCount(int index, int count) {
	}

	@Override
	public void onDownloadSize(int size, int fileSize) {
		mUDialog.setProgress(size);
	}

	@Override
	public void onDownloadError(int index, int errorCode) {
	}

	@Override
	public void onDownloadCancel(int id) {
	}

}
