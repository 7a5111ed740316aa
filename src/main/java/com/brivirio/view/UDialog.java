/*
 * Builds a configurable popup on top of a second, inner Dialog. Callers set the title, the button
 * count and labels, the content kind (text, progress bar or image) and an optional checkbox, then
 * call showDialog, which inflates the layout again and applies those settings. showDialog displays
 * only the inner dialog, and isShowing, dismiss, exit and cancel act on it. A button tap closes
 * the inner dialog and reports a BUTTON_* code to the registered UDialogClickListener; a cancel
 * reports BUTTON_CANCEL. Images are loaded with Glide, and for TYPE_IMAGE the load callback
 * displays the dialog instead of showDialog.
 */
package com.brivirio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirio.secretlove.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jijon.util.UDebug;

public class UDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener
{
	private final String TAG					= UDialog.class.getSimpleName();

	public static final byte		STYLE_FULL		= 0;
	public static final byte		STYLE_NOBUTTON	= 1;
	
	/**
	 * Codes passed as nButton to UDialogClickListener.onClick: YES through THREE come from taps on
	 * the matching layouts in onClick, and CANCEL comes from onCancel.
	 */
	public static final int			BUTTON_YES		= 1;
	public static final int			BUTTON_NO		= 2;
	public static final int			BUTTON_OK		= 3;
	public static final int			BUTTON_ONE		= 4;
	public static final int			BUTTON_TWO		= 5;
	public static final int			BUTTON_THREE	= 6;
	public static final int			BUTTON_CANCEL	= 7;
	
	/**
	 * Button layouts chosen through setButton and applied in showDialog; the valid range is 0 to
	 * 3.
	 */
	public static final byte		BUTTON_COUNT_ONE	= 0;
	public static final byte		BUTTON_COUNT_TWO	= 1;
	public static final byte		BUTTON_COUNT_THREE	= 2;
	public static final byte		BUTTON_COUNT_ZERO	= 3;
	
	/**
	 * Content kinds kept in btype; showDialog makes only the matching content area visible, and
	 * both image kinds share the image area.
	 */
	public static final byte		TYPE_TEXT			= 0;
	public static final byte		TYPE_PROGRESS		= 1;
	public static final byte		TYPE_IMAGE			= 2;
	public static final byte		TYPE_IMAGE_FILE		= 3;
	
	private Activity activity = null;
	
	/**
	 * The dialog that is actually displayed. Each initView call replaces it and every view field
	 * below, so views touched before showDialog belong to the previous layout.
	 */
	private Dialog					mDialog				= null;
	private UDialogClickListener	mUDialogClickListener;
	
	private LinearLayout		lay_dialog			= null;
	
	private RelativeLayout lay_title				= null;
	private TextView		tv_title				= null;
	private RelativeLayout	lay_button				= null;
	private LinearLayout	lay_button_two			= null;
	private LinearLayout	lay_button_three		= null;
	private RelativeLayout	lay_ok					= null;
	private RelativeLayout	lay_yes					= null;
	private RelativeLayout	lay_no					= null;
	private RelativeLayout	lay_one					= null;
	private RelativeLayout	lay_two					= null;
	private RelativeLayout	lay_three				= null;
	private TextView				tv_ok					= null;
	private TextView				tv_yes				= null;
	private TextView				tv_no					= null;
	private TextView				tv_one				= null;
	private TextView				tv_two				= null;
	private TextView				tv_three			= null;
	
	private TextView				tv_content_text_text	= null;
	private LinearLayout		lay_content_progress	= null;
	private TextView				tv_content_progress_text= null;
	public ProgressBar				upb_progress			= null;
	private TextView				tv_content_progress_help= null;
	private LinearLayout		lay_checkbox			= null;
	private TextView				tv_cb					= null;
	private CheckBox				cb						= null;
	
	private RelativeLayout	lay_image				= null;
	private ImageView				iv_Image				= null;
	private ImageView				iv_Image_Big			= null;
	
	/**
	 * The setters only record these two fields; showDialog reads them to decide what to show.
	 */
	private byte					btype				= TYPE_TEXT;
	private byte					btypebutton			= BUTTON_COUNT_ONE;
	
	/**
	 * Defaults used when no setter has been called; these fields keep their values across repeated
	 * showDialog calls on the same instance.
	 */
	private String					strTitle			= "알림";
	
	private String					strOk				= "확인";
	private String					strYes				= "예";
	private String					strNo				= "아니오";
	
	private String					strOne				= "ONE";
	private String					strTwo				= "TWO";
	private String					strThree			= "THREE";
	
	private String					strCheckBox			= "";
	
	/**
	 * isNoTitle lasts for one show only, because showDialog clears it. isCheckBox stays set until
	 * dismiss clears it.
	 */
	private boolean					isCheckBox			= false;
	private boolean					isNoTitle			= false;
	private boolean					isSelected			= false;
	private boolean					isFull				= false;
	private boolean					isCancel			= false;
	
	private String					strTextText			= "";
	private String					strProgressText0	= "";
	private String					strProgressText1	= "";
	/**
	 * nMax is the upper bound that setProgress(int) clamps to, and showDialog passes it to the
	 * ProgressBar as its max.
	 */
	private int						nProgress			= 0;
	private int						nMax				= 100;
	
	/**
	 * full picks the fullscreen translucent theme for the inner dialog. The choice is kept in
	 * isFull and reused each time showDialog rebuilds the views.
	 */
	public UDialog(Activity context, boolean full)
	{
		super(context);
		
		activity = context;
		initView(full);
	}
	
	public UDialog(Activity context)
	{
		super(context);
		
		activity = context;
		initView(false);
	}
	
	public void setTitle(String str)
	{
		// A null or empty title hides the title bar for the next show and keeps the earlier
		// strTitle for later shows.
		if (TextUtils.isEmpty(str)) {
			isNoTitle = true;
		} else {
			strTitle = str;
		}
	}
	
	public void setButton(byte type)
	{
		// An out-of-range value falls back to no buttons; for example, (byte)5 gives
		// BUTTON_COUNT_ZERO, and showDialog then hides the whole button bar.
		if (type >= BUTTON_COUNT_ONE && type <= BUTTON_COUNT_ZERO)
			btypebutton = type;
		else
			btypebutton = BUTTON_COUNT_ZERO;
	}
	
	/**
	 * Each label setter also selects its button count, so the last setter called decides which
	 * layout appears.
	 */
	public void setButton(String str)
	{
		strOk = str;
		btypebutton = BUTTON_COUNT_ONE;
	}
	
	public void setButton(String strY, String strN)
	{
		strYes	= strY;
		strNo	= strN;
		btypebutton = BUTTON_COUNT_TWO;
	}
	
	public void setButton(String strOn, String strTw, String strTh)
	{
		strOne		= strOn;
		strTwo		= strTw;
		strThree	= strTh;
		btypebutton = BUTTON_COUNT_THREE;
	}
	
	/**
	 * The checkbox text and its initial state take effect at showDialog; getChecked reads the
	 * state back.
	 */
	public void setCheckBox(boolean isSelect, String strvalue)
	{
		isCheckBox	= true;
		strCheckBox	= strvalue;
		isSelected	= isSelect;
	}
	
	public void setText(String strValue)
	{
		strTextText	= strValue;
		btype		= TYPE_TEXT;
	}
	
	/**
	 * Decodes at most 500x500 pixels and skips both Glide caches, so each call reads the file
	 * afresh. showDialog displays this kind at once, and the image becomes visible when the load
	 * completes.
	 */
	public void setImageFile(String strImgPath){
		btype		= TYPE_IMAGE_FILE;

		Glide.with(activity)
			.load(strImgPath)
			.asBitmap()
			.diskCacheStrategy(DiskCacheStrategy.NONE)
			.skipMemoryCache(true)
			.override(500,500)
			.into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

					// Tall images go into the larger image view
					if (((float)resource.getWidth() / (float)resource.getHeight()) < 0.8)
					{
						iv_Image_Big.setVisibility(View.VISIBLE);

						iv_Image_Big.post(new Runnable() {
							@Override
							public void run() {
								iv_Image_Big.setImageBitmap(resource);
							}
						});
					}
					else
					{
						iv_Image.setImageBitmap(resource);
						iv_Image.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {

				}
			}
		);
	}
	
	/**
	 * Uses Glide's normal caching. Because showDialog skips displaying TYPE_IMAGE, the dialog
	 * appears only through this callback, and a failed load leaves it hidden.
	 */
	public void setImage(String strImgPath) {
		Glide.with(activity)
			.load(strImgPath)
			.asBitmap()
			.into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					// Posted so that an image from the memory cache is applied after showDialog
					// has built the views.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
					if (((float)resource.getWidth() / (float)resource.getHeight()) < 0.8) {
						iv_Image_Big.setImageBitmap(resource);
						iv_Image_Big.setVisibility(View.VISIBLE);
					} else {
						iv_Image.setImageBitmap(resource);
						iv_Image.setVisibility(View.VISIBLE);
					}
					
					// Image dialogs are shown only once the image has loaded
					if (!mDialog.isShowing() && !activity.isFinishing())
						mDialog.show();
					}
					});
				}

				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {

				}
			}
		);
		
		// btype is set after the load starts, but the callback is posted to the main thread, so
		// showDialog still sees TYPE_IMAGE if it is called straight after.
		btype = TYPE_IMAGE;
	}
	
	/**
	 * Only stores the values; the views receive them in showDialog.
	 */
	public void setProgress(String strValue0, String strValue1, int nValue0, int nValue1)
	{
		strProgressText0= strValue0;
		strProgressText1= strValue1;
		nProgress		= nValue0;
		nMax			= nValue1;
		
		btype = TYPE_PROGRESS;
	}

	/**
	 * Writes the help text and progress to the current views immediately, so it can update a
	 * dialog that is already showing.
	 */
	public void setProgress(String strValue1, int nValue0)
	{
		strProgressText1 = strValue1;
		if (tv_content_progress_help != null)
			tv_content_progress_help.setText(strProgressText1);
		setProgress(nValue0);
	}

	public void setProgress(int nValue0)
	{
		nProgress = nValue0;
		// Clamps from above only; for example, with nMax 100, a value of 130 becomes 100.
		if (nMax < nProgress)
			nProgress = nMax;
		
		if (upb_progress != null)
			upb_progress.setProgress(nProgress);
	}

	/**
	 * initView reads this flag, so it takes effect at the next showDialog, which rebuilds the
	 * inner dialog.
	 */
	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}
	
	/**
	 * Runs from the constructors and from every showDialog. It inflates a fresh layout, creates a
	 * new inner dialog and rebinds every view field, so the on-screen state is always redrawn from
	 * the stored fields.
	 */
	private void initView(boolean bset)
	{
		isFull				= bset;
		
		LayoutInflater inflater	= (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView		= inflater.inflate(R.layout.udialog, null);
		mDialog					= new Dialog(activity,
			(isFull) ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen :
				android.R.style.Theme_Translucent_NoTitleBar
			);
		// Cancelling the inner dialog reaches onCancel, which turns it into BUTTON_CANCEL.
		mDialog.setOnCancelListener(this);
		
		lay_dialog				= (LinearLayout)contentView.findViewById(R.id.lay_dialog);
		// ARGB black at alpha 0x88, about 53 percent opaque, which dims what lies behind the
		// content.
		lay_dialog.setBackgroundColor(0x88000000);
		
		lay_title			= (RelativeLayout)contentView.findViewById(R.id.udialog_layout_title);
		tv_title			= (TextView)contentView.findViewById(R.id.udialog_tv_title);
		lay_button			= (RelativeLayout)contentView.findViewById(R.id.udialog_layout_button);
		lay_button_two		= (LinearLayout)contentView.findViewById(R.id.udialog_layout_button_two);
		lay_button_three	= (LinearLayout)contentView.findViewById(R.id.udialog_layout_button_three);
		
		lay_yes				= (RelativeLayout)contentView.findViewById(R.id.udialog_lay_yes);
		lay_no				= (RelativeLayout)contentView.findViewById(R.id.udialog_lay_no);
		lay_ok				= (RelativeLayout)contentView.findViewById(R.id.udialog_lay_ok);
		lay_one				= (RelativeLayout)contentView.findViewById(R.id.udialog_lay_one);
		lay_two				= (RelativeLayout)contentView.findViewById(R.id.udialog_lay_two);
		lay_three			= (RelativeLayout)contentView.findViewById(R.id.udialog_lay_three);
		
		lay_yes.setOnClickListener(this);
		lay_no.setOnClickListener(this);
		lay_ok.setOnClickListener(this);
		lay_one.setOnClickListener(this);
		lay_two.setOnClickListener(this);
		lay_three.setOnClickListener(this);
		
		tv_yes				= (TextView)contentView.findViewById(R.id.udialog_tv_yes);
		tv_no				= (TextView)contentView.findViewById(R.id.udialog_tv_no);
		tv_ok				= (TextView)contentView.findViewById(R.id.udialog_tv_ok);
		tv_one				= (TextView)contentView.findViewById(R.id.udialog_tv_one);
		tv_two				= (TextView)contentView.findViewById(R.id.udialog_tv_two);
		tv_three			= (TextView)contentView.findViewById(R.id.udialog_tv_three);
		
		tv_content_text_text 	 = (TextView)contentView.findViewById(R.id.udialog_tv_content_text);
		lay_checkbox			 = (LinearLayout)contentView.findViewById(R.id.udialog_lay_checkbox);
		cb			 			 = (CheckBox)contentView.findViewById(R.id.cb_autonoti);
		tv_cb					= (TextView)contentView.findViewById(R.id.tv_checkbox);
		lay_content_progress 	 = (LinearLayout)contentView.findViewById(R.id.udialog_content_load);
		tv_content_progress_text = (TextView)contentView.findViewById(R.id.udialog_tv_load_text);
		lay_image				 = (RelativeLayout) contentView.findViewById(R.id.udialog_lay_image);
		iv_Image				 = (ImageView) contentView.findViewById(R.id.udialog_iv_image);
		iv_Image_Big			 = (ImageView) contentView.findViewById(R.id.udialog_iv_image_big);
		// Both image views start hidden, and a Glide callback later reveals exactly one of them.
		iv_Image.setVisibility(View.GONE);
		iv_Image_Big.setVisibility(View.GONE);

		upb_progress			= (ProgressBar)contentView.findViewById(R.id.udialog_download);
		tv_content_progress_help= (TextView)contentView.findViewById(R.id.udialog_tv_load_help);
		
		// isCancel defaults to false, so the back key does not cancel unless setCancel(true) was
		// called before this rebuild.
		mDialog.setCancelable(isCancel);
		mDialog.addContentView(contentView, 
				new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
				);
		// The wrapper registers the same listener, so its own cancel in cancel() can also reach
		// onCancel.
		setOnCancelListener(this);
		
	}
	
	public void showDialog()
	{
		// Returns early when the inner dialog is visible, so settings changed while it is showing
		// are applied only at the next show.
		if (isShowing()) {
			return;
		}

		initView(isFull);
		tv_title.setText(strTitle);
		
		// Exactly one of the three button groups is made visible; for zero buttons, the whole bar
		// is hidden.
		if (btypebutton == BUTTON_COUNT_THREE)
		{
			lay_button.setVisibility(View.VISIBLE);
			lay_button_three.setVisibility(View.VISIBLE);
			lay_button_two.setVisibility(View.GONE);
			lay_ok.setVisibility(View.GONE);
			tv_one.setText(strOne);
			tv_two.setText(strTwo);
			tv_three.setText(strThree);
		}
		else if (btypebutton == BUTTON_COUNT_TWO)
		{
			lay_button.setVisibility(View.VISIBLE);
			lay_button_three.setVisibility(View.GONE);
			lay_button_two.setVisibility(View.VISIBLE);
			lay_ok.setVisibility(View.GONE);
			tv_yes.setText(strYes);
			tv_no.setText(strNo);
		}
		else if (btypebutton == BUTTON_COUNT_ONE)
		{
			lay_button.setVisibility(View.VISIBLE);
			lay_button_three.setVisibility(View.GONE);
			lay_button_two.setVisibility(View.GONE);
			lay_ok.setVisibility(View.VISIBLE);
			tv_ok.setText(strOk);
		}
		else if (btypebutton == BUTTON_COUNT_ZERO)
		{
			lay_button.setVisibility(View.GONE);
		}
		
		if (btype == TYPE_TEXT)
		{
			lay_image.setVisibility(View.GONE);
			tv_content_text_text.setVisibility(View.VISIBLE);
			lay_content_progress.setVisibility(View.GONE);
			
			// Even for TYPE_TEXT, an empty message hides the text view and leaves only the title
			// and buttons.
			if (TextUtils.isEmpty(strTextText))
				tv_content_text_text.setVisibility(View.GONE);
			else
				tv_content_text_text.setText(strTextText);
		}
		else if (btype == TYPE_PROGRESS)
		{
			lay_image.setVisibility(View.GONE);
			tv_content_text_text.setVisibility(View.GONE);
			lay_content_progress.setVisibility(View.VISIBLE);
			
			tv_content_progress_text.setText(strProgressText0);
			upb_progress.setMax(nMax);
			upb_progress.setProgress(nProgress);
			tv_content_progress_help.setText(strProgressText1);
		}
		else if (btype == TYPE_IMAGE || btype == TYPE_IMAGE_FILE)
		{
			// The image area is shown, but its two ImageViews stay GONE until a load callback
			// reveals one of them.
			tv_content_text_text.setVisibility(View.GONE);
			lay_content_progress.setVisibility(View.GONE);
			lay_image.setVisibility(View.VISIBLE);
		}
		
		if (isCheckBox)
		{
			lay_checkbox.setVisibility(View.VISIBLE);
			tv_cb.setText(strCheckBox);
			cb.setChecked(isSelected);
		}
		else
		{
			lay_checkbox.setVisibility(View.GONE);
		}
		
		if (isNoTitle) {
			lay_title.setVisibility(View.GONE);
			isNoTitle = false;
		} else {
			lay_title.setVisibility(View.VISIBLE);
		}

		// TYPE_IMAGE_FILE is shown here; only TYPE_IMAGE waits for setImage's callback.
		if (btype != TYPE_IMAGE)
		{
			if( !mDialog.isShowing() ) // 1. 다이얼로그가 이미 열려 있는지 체크.
			{
				if( !activity.isFinishing() ) // 2. 현재 액티비티가 방금 닫혀서 죽었는지 체크.
				{
					mDialog.show();
				}
			}
		}
	}
	
	/**
	 * Reports the inner dialog rather than the wrapper; the early return in showDialog depends on
	 * this.
	 */
	@Override
	public boolean isShowing()
	{
		return mDialog.isShowing();
	}
	
	@Override
	public void dismiss()
	{
		// Resets the checkbox flag so the next show omits the checkbox unless setCheckBox is
		// called again.
		isCheckBox = false;
		
		UDebug.debug(TAG, " dismiss ");
		// When the activity is finishing, nothing is closed. Unlike cancel, this path sends no
		// BUTTON_CANCEL.
		if (!activity.isFinishing())
		{

			if (mDialog != null )
			{
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * Cancelling the inner dialog closes it and triggers onCancel, which reports BUTTON_CANCEL to
	 * the listener.
	 */
	@Override
	public void cancel()
	{
		super.cancel();
		if (mDialog != null )
		{
			mDialog.cancel();
		}
		
		UDebug.debug(TAG, " cancel ");
	}
	
	/**
	 * Closes the inner dialog with no isFinishing check and no cancel event, and it leaves the
	 * checkbox flag as it is.
	 */
	public void exit()
	{
		if (mDialog != null )
		{
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
		UDebug.debug(TAG, " exit ");
	}
	
	/**
	 * UDialog 버튼 클릭 리스너
	 *
	 */
	public static interface UDialogClickListener
	{
		void onClick (UDialog ud, int nButton);
	}
	
	/**
	 * 클라이언트 클래스에서 구현할 리스너를 등록하는 메소드
	 * @param listener
	 */
	public void setUDialogClickListener(UDialogClickListener listener)
	{
		mUDialogClickListener = listener;
	}
	
	/**
	 * Reads the checkbox in the current layout. It still works inside the listener's onClick,
	 * because exit only hides the dialog and the views remain until the next showDialog.
	 */
	public boolean getChecked()
	{
		return cb.isChecked();
	}
	
	@Override
	public void onClick(View v)
	{
		// Closing first, without cancel messages, so the listener gets only the button code below.
		exit();
		
		if (mUDialogClickListener == null)
			return;
		// Maps the tapped layout's id to its button code. The listener receives this UDialog, so
		// it can call getChecked.
		if (v.getId() == R.id.udialog_lay_yes)
		{
			mUDialogClickListener.onClick(this, BUTTON_YES);
		}
		else if (v.getId() == R.id.udialog_lay_no)
		{
			mUDialogClickListener.onClick(this, BUTTON_NO);
		}
		else if (v.getId() == R.id.udialog_lay_ok)
		{
			mUDialogClickListener.onClick(this, BUTTON_OK);
		}
		else if (v.getId() == R.id.udialog_lay_one)
		{
			mUDialogClickListener.onClick(this, BUTTON_ONE);
		}
		else if (v.getId() == R.id.udialog_lay_two)
		{
			mUDialogClickListener.onClick(this, BUTTON_TWO);
		}
		else if (v.getId() == R.id.udialog_lay_three)
		{
			mUDialogClickListener.onClick(this, BUTTON_THREE);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (mUDialogClickListener == null)
			return;
		mUDialogClickListener.onClick(this, BUTTON_CANCEL);
	}

}
