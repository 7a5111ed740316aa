/*
 * Shows one picture full screen in one of two modes: a pageable gallery entry from
 * UDefine.GALLERY_DATA chosen by the index extra, or a single photo fetched by the SMS link extra.
 * In gallery mode each page loads its image, sets the left and right arrows and the title, and, if
 * the entry costs coins and is not yet charged, hides the gallery layout until an encrypted charge
 * request returns. A failed or refused charge opens a UDialog, and nDialogType records which
 * dialog it was. Clicks on that dialog and onResume then decide whether to finish, open
 * PaymentActivity or retry the charge.
 */
package com.brivirio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivirio.data.GalleryData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.view.StrokeTextView;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UJson;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;
import com.jijon.view.ZoomImageView;

import org.json.JSONObject;

public class GalleryViewActivity extends GoogleAnalyticsActivity implements Animation.AnimationListener, HttpMultiTask.OnHttpTaskResultListener, UDialog.UDialogClickListener {

	/**
	 * Glide manager bound to this activity. The SMS photo and the gallery images both load through
	 * it.
	 */
	public RequestManager mGlide;
	private UDialog mUDialog;

	/**
	 * Dialog kinds passed to showUDialog. onClick and onResume compare nDialogType against them.
	 */
	private final int DIALOG_TIMEOUT = 1;
	private final int DIALOG_DATA_ERROR = 2;
	private final int DIALOG_DISCONNECT = 3;
	private final int DIALOG_LOADDATA_ERROR = 5;
	private final int DIALOG_DISCONNECT_ERROR = 6;
	private final int DIALOG_COIN_GALLERY_SHORTAGE = 7;
	/**
	 * nDialogType keeps the last dialog shown and is never reset, so a shortage dialog keeps
	 * triggering charge retries in onResume. nIndex is the position in UDefine.GALLERY_DATA.
	 */
	private int nDialogType, nIndex = 0;
	private String strSmsLink = "";

	private Animation ani_show, ani_hide;

	private RelativeLayout lay_gallery, lay_touch, lay_left, lay_right;
	private ZoomImageView iv_cter;
	private StrokeTextView tv_title;
	/**
	 * Entry on screen, set by setGallery and used by each charge request, including the retries in
	 * onResume.
	 */
	private GalleryData item;

	/**
	 * Holds UDefine.USER_COIN from the moment the user goes to buy coins. A positive value makes
	 * onResume retry the charge, after which it is set back to 0.
	 */
	private int saveCoin;
	private boolean isGalleryView;
	/**
	 * Background choice, read from preferences on create, set by onChoiceClicked and written back
	 * as text in onDestroy.
	 */
	private int bgIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.mGlide = Glide.with(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Reads the stored background choice, which is kept as a string and parsed back to an int.
		bgIndex = UUtil.getInteger(UPreferences.getString(GalleryViewActivity.this, getString(R.string.pref_gallery_bg)));
		
		mUDialog = new UDialog(this, true);
		mUDialog.setUDialogClickListener(this);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			nIndex = extras.getInt(getString(R.string.extra_gallery_index));
			strSmsLink = extras.getString(getString(R.string.extra_sms_url));
			// An empty or missing SMS link selects gallery mode, and any non-empty link selects
			// single-photo mode.
			if (TextUtils.isEmpty(strSmsLink)) isGalleryView = true;
			else isGalleryView = false;
			
			setContentView(R.layout.activity_gallery_view);

			ani_hide = AnimationUtils.loadAnimation(this, R.anim.ani_alpha_hide);
			ani_show = AnimationUtils.loadAnimation(this, R.anim.ani_alpha_show);
			// Both animations report to this activity, so onAnimationStart and onAnimationEnd can
			// switch lay_touch between shown and hidden.
			ani_hide.setAnimationListener(this);
			ani_show.setAnimationListener(this);

			// initLayout reads isGalleryView, so the mode must be decided before it runs.
			initLayout();
			
			// When isCheckPremissions() returns true the activity closes before any image loads.
			if (isCheckPremissions()) {
				finish();
				return;
			}

			// The 50 ms delay hides the image first and then fades it in.
			if (isGalleryView) setGallery(50);
			else setSmsPhoto(strSmsLink);

		} else finish();
	}

	@Override
	protected void onResume() {

		// Retries the charge after a return from PaymentActivity. The shortage dialog type or a
		// saved coin count both trigger it.
		if (nDialogType == DIALOG_COIN_GALLERY_SHORTAGE) sendGalleryCharge(item);
		else if (saveCoin > 0) sendGalleryCharge(item);
		saveCoin = 0;
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		
		UPreferences.setString(GalleryViewActivity.this, getString(R.string.pref_gallery_bg), bgIndex+"");
		
		super.onDestroy();
	}

	private void initLayout() {

		lay_gallery = (RelativeLayout) findViewById(R.id.lay_gallery);
		lay_touch = (RelativeLayout) findViewById(R.id.lay_touch);
		// The touch overlay starts visible only in gallery mode. In SMS mode it stays gone, and
		// onTouchClicked ignores taps.
		if (isGalleryView) lay_touch.setVisibility(View.VISIBLE);
		else lay_touch.setVisibility(View.GONE);
		lay_left = (RelativeLayout) findViewById(R.id.lay_left);
		lay_right = (RelativeLayout) findViewById(R.id.lay_right);
		iv_cter = (ZoomImageView) findViewById(R.id.iv_cter);
		tv_title = (StrokeTextView) findViewById(R.id.tv_title);
	}

	private void setGallery() {
		setGallery(0);
	}

	private void setSmsPhoto(final String url) {

		Handler handSms = new Handler();
		// Delays the load by 50 ms. On failure only a toast appears and the image view keeps its
		// earlier visibility.
		handSms.postDelayed(new Runnable() {

			@Override
			public void run() {

				mGlide.load(getString(R.string.url_sms_photo, url)).asBitmap().into(new SimpleTarget<Bitmap>() {

					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						iv_cter.setImageBitmap(resource);
						iv_cter.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						Util.showToast(GalleryViewActivity.this, R.string.toast_image_delete);
					}
				});
			}
		}, 50);
	}

	private void setGallery(int delay_time) {

		// nIndex must be a valid position in GALLERY_DATA, and the arrow handlers change it
		// without bounds checks, relying on the arrows being hidden at the ends.
		item = UDefine.GALLERY_DATA.get(nIndex);
		setImageData(iv_cter, UDefine.RES_PATH(GalleryViewActivity.this, item.strBookID), item.strModelUrl);
		
		// Arrow rules, for example with 3 entries: index 0 hides left, index 2 hides right, and
		// index 1 shows both. With 1 entry, index 0 hides left and the size check hides right.
		lay_left.setVisibility(View.VISIBLE);
		lay_right.setVisibility(View.VISIBLE);
		if (nIndex == 0) lay_left.setVisibility(View.GONE);
		else if (nIndex == UDefine.GALLERY_DATA.size() - 1) lay_right.setVisibility(View.GONE);
		if (UDefine.GALLERY_DATA.size() == 1) lay_right.setVisibility(View.GONE);
		
		tv_title.setText(item.strTitle);

		// Delay 0, used when paging, fades in at once. Any other delay hides the image and runs
		// the same fade and charge check after the delay.
		if (delay_time == 0) {
			iv_cter.startAnimation(ani_show);
			
			// A paid entry still marked "N" has its gallery layout hidden until the charge
			// response makes it visible again.
			if (item.nCoin > 0 && item.strCharge.equals("N")) {
				lay_gallery.setVisibility(View.GONE);
				sendGalleryCharge(item);
			}
		}
		else {
			iv_cter.setVisibility(View.INVISIBLE);
			Handler handSms = new Handler();
			handSms.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					iv_cter.setVisibility(View.VISIBLE);
					iv_cter.startAnimation(ani_show);

					if (item.nCoin > 0 && item.strCharge.equals("N")) {
						lay_gallery.setVisibility(View.GONE);
						sendGalleryCharge(item);
					}
				}
			}, delay_time);
		}
	}
	
	public void setImageData(ImageView imageView, String strBg, String strUrl) {

        // An empty URL leaves the view invisible and loads nothing.
        if (TextUtils.isEmpty(strUrl)) {
            imageView.setVisibility(View.INVISIBLE);
            return;
        }

		// The tag on lay_gallery caches the last URL loaded. The same URL only makes the view
		// visible again, while a new URL loads strBg + strUrl and becomes the new tag.
		String str = (String) lay_gallery.getTag();
		if (str != null && str.equals(strUrl)) imageView.setVisibility(View.VISIBLE);
		else {
	
			Util.setDefaultImage(GalleryViewActivity.this, mGlide, imageView, strBg + strUrl);
			
            lay_gallery.setTag(strUrl);
            imageView.setVisibility(View.VISIBLE);
		}
	}

	// 갤러리 결제 통신
	private void sendGalleryCharge(GalleryData data) {

		// Task id 25 marks the result as a charge response, which onHttpResult decrypts before
		// parsing.
		HttpMultiTask httpMultiTask = new HttpMultiTask(GalleryViewActivity.this, 25);
		httpMultiTask.setOnHttpTaskResultListener(this);
		httpMultiTask.execute(getString(R.string.url_gallery_charge), new HttpProtocol().getGalleryCharge(GalleryViewActivity.this, data.strBookID, data.strUID));
	}

	// 팝업
	private void showUDialog(int nType) {

		// Stored before the dialog opens so onClick knows which buttons it offered.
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
			case DIALOG_COIN_GALLERY_SHORTAGE:
				mUDialog.setText(getString(R.string.dialog_gallery_shortage));
				mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.btn_buy_popup));
				break;
		}
		
		// Each dialog is set so it cannot be dismissed by cancelling.
		mUDialog.setCancel(false);
		mUDialog.setTitle(getString(R.string.dialog_noti));
		mUDialog.showDialog();
	}

	public void onTouchClicked(View v) {
		
		if (isGalleryView) {
			
			// Fades the overlay in when it is gone and out when it is visible. The listener
			// callbacks apply the actual visibility change.
			if (lay_touch.getVisibility() == View.GONE) lay_touch.startAnimation(ani_show);
			else if (lay_touch.getVisibility() == View.VISIBLE) lay_touch.startAnimation(ani_hide);
		}
	}
	
	public void onChoiceClicked(View v) {
		
		// Reads the choice from the clicked view's tag.
		bgIndex = UUtil.getInteger((String)v.getTag());
	}
	
	public void onLeftClicked(View v) {

		// Arrows can change the index past either end, but setGallery hides them there.
		nIndex--;
		setGallery();
	}

	public void onRightClicked(View v) {

		nIndex++;
		setGallery();
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// ani_show also runs on iv_cter in setGallery, so that start makes lay_touch visible too.
		if (animation == ani_show) lay_touch.setVisibility(View.VISIBLE);
	}


	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == ani_hide) lay_touch.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onClick(UDialog dialog, int nValue) {
		
		// A value of 3 finishes the activity for every single-button dialog. Values 1 and 2 act
		// only on the shortage dialog: 1 finishes, and 2 saves the coin count and opens
		// PaymentActivity.
		if (nValue == 3) {
			
			switch (nDialogType) {
			case DIALOG_TIMEOUT:
			case DIALOG_DATA_ERROR:
			case DIALOG_DISCONNECT:
			case DIALOG_LOADDATA_ERROR:
			case DIALOG_DISCONNECT_ERROR:
				finish();
				break;
			}
			
		} else if (nValue == 1) {
			
			if (nDialogType == DIALOG_COIN_GALLERY_SHORTAGE) finish();
			
		} else if (nValue == 2) {
			
			if (nDialogType == DIALOG_COIN_GALLERY_SHORTAGE) {
				
				saveCoin = UDefine.USER_COIN;
				startActivity(new Intent(GalleryViewActivity.this, PaymentActivity.class));
			}
		}
	}

	@Override
	public void onHttpResult(int type, String strUrl, byte[] datas) {

		HttpResultData mResultData = new HttpResultData();
		// Default text is the raw body. Only charge responses are Base64-decoded and decrypted,
		// and if either step throws, the raw text is kept.
		String strResultData = new String(datas);

		// 결제 데이터 복호화
		if (type == 25) {
			try {
				byte[] base = Base64.decode(datas, Base64.DEFAULT);
				if (base != null) {strResultData = new String(Util.getByteDecrypt(base));}
			} catch (Exception e) {}
		}

		// Text that HttpResultData cannot parse is handled as a disconnect.
		try {
			mResultData.setData(strResultData);
		} catch (Exception e) {
			showUDialog(DIALOG_DISCONNECT);
			return;
		}

		// Code "0" with state "short" shows the shortage dialog. Any other state marks the entry
		// "Y" and shows the gallery, and "success" also shows a deduction toast. Codes -1100 and
		// -1200 map to the disconnect and timeout dialogs, and any other code to the data error
		// dialog.
		if (mResultData.getCode().equals("0")) {

			if (type == 25) {
				
				try {

					JSONObject mJson = new JSONObject(strResultData);
					String status = UJson.getString(mJson, "state", "");
					
					// 차감 성공 갤러리 저장
					if (status.equals("short")) showUDialog(DIALOG_COIN_GALLERY_SHORTAGE);
					else {
						
						UDefine.GALLERY_DATA.get(nIndex).strCharge = "Y";
						lay_gallery.setVisibility(View.VISIBLE);
					}
					if (status.equals("success")) Util.showToast(GalleryViewActivity.this, R.string.toast_coin_deduction);
					
				} catch (Exception e) {
					showUDialog(DIALOG_DATA_ERROR);
				}
			}
			
		} else if (mResultData.getCode().equals("-1100")) {
			
			showUDialog(DIALOG_DISCONNECT);
			
		} else if (mResultData.getCode().equals("-1200")) {
			
			showUDialog(DIALOG_TIMEOUT);
		} else {
			
			showUDialog(DIALOG_DATA_ERROR);
		}
	}
}
