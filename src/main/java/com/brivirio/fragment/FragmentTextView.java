/*
 * Renders HTML text in a TextView, loading its images from the network on a background task and
 * scaling each to a fixed width. Link taps are routed by their form: web URLs, store links, and
 * several app-specific prefixes open matching screens. setInitData must supply the text and width
 * before the view is created; empty text skips rendering. Once rendering finishes, the hosting
 * activity's progress bar is hidden.
 */
package com.brivirio.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivirio.activity.BookDetailActivity;
import com.brivirio.activity.DetailTextActivity;
import com.brivirio.activity.MenuDetailActivity;
import com.brivirio.activity.WebFragmentActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.Util;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jijon.util.UCustomLinkMovementMethod;
import com.jijon.util.UDebug;
import com.jijon.util.UUtil;

import java.io.InputStream;
import java.net.URL;

public class FragmentTextView extends Fragment {
	private final String TAG = FragmentTextView.class.getSimpleName();

	private Activity activity;

	private String strText = "";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UDebug.debug(TAG, "onCreateView");
		activity = getActivity();
		View v = inflater.inflate(R.layout.fragment_textview, container, false);
		initDisplay(v);
		return v;
	}

	private void initDisplay(View v) {
		TextView textView = (TextView) v.findViewById(R.id.tv_text);
		textView.setMovementMethod(new UCustomLinkMovementMethod() {

			@Override
			public void onLinkClick(String uri) {
				if (TextUtils.isEmpty(uri)) {
					return;
				}
				if (UUtil.isUrl(uri)) {
					Intent mIntent = new Intent(activity,
							WebFragmentActivity.class);
					mIntent.putExtra(getString(R.string.extra_start_url), uri);
					startActivity(mIntent);
					activity.overridePendingTransition(
							R.anim.ani_popup_in, 0);
				} else if (UUtil.isGoogleMarket(uri)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(uri)));
				} else if (uri.indexOf(getString(R.string.link)) == 0) {
					// replaceAll treats the prefix as a regular expression and removes every
					// match, leaving the book id.
					String v = uri.replaceAll(getString(R.string.link), "");
					Intent mIntent = new Intent(activity,
							DetailTextActivity.class);
					mIntent.putExtra(getString(R.string.extra_bookid), v);
					startActivity(mIntent);
					activity.overridePendingTransition(
							R.anim.ani_popup_in, 0);
				} else if (uri.indexOf(getString(R.string.ver)) == 0) {
					// The number after the version prefix is compared with the installed version
					// code; only a newer one sends the user to the store page.
					int ver = UUtil.getInteger(uri.replaceAll(
							getString(R.string.ver), ""));
					if (ver > UUtil.getVersionCode(activity)) {
						Intent intent = new Intent(
								Intent.ACTION_VIEW);
						intent.setData(Uri
								.parse("market://details?id="
										+ activity.getPackageName()));
						startActivity(intent);
					} else {
						Util.showToast(activity, R.string.toast_new_app);
					}
				} else if (uri.indexOf(getString(R.string.booklink)) == 0) {
					String v = uri.replaceAll(
							getString(R.string.booklink), "");
					Intent mIntent = new Intent(activity,
							BookDetailActivity.class);
					mIntent.putExtra(getString(R.string.extra_bookid), v);
					startActivity(mIntent);
					activity.overridePendingTransition(
							R.anim.ani_popup_in, 0);
				}

			}
		});

		// Rendering runs off the main thread because building the text downloads every image.
		if (!TextUtils.isEmpty(strText)) {
			new DefTask().execute(textView);
		}
	}

	public void setInitData(float width, String text) {
		displayWidth = width;
		strText = text;
	}

	/**
	 * Fetches each image synchronously and sets its bounds to displayWidth wide, keeping the
	 * aspect ratio. For example, a 400x300 image with width 800 becomes 800x600. Any failure
	 * returns null for that image.
	 */
	public Html.ImageGetter getImageHTML() {
		return new Html.ImageGetter() {

			public Drawable getDrawable(String source) {
				try {
					ActivityManager activityManager = (ActivityManager) activity
							.getSystemService(Context.ACTIVITY_SERVICE);
					ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
					activityManager.getMemoryInfo(memoryInfo);

					URL url = new URL(source);
					InputStream is = FirebasePerfUrlConnection.openStream(url);
					Drawable d;
					try {
						d = Drawable.createFromStream(is, "src name");
					} finally {
						is.close();
					}
					d.setBounds(
							0,
							0,
							(int) (d.getIntrinsicWidth() * (displayWidth / d
									.getIntrinsicWidth())),
							(int) (d.getIntrinsicHeight() * (displayWidth / d
									.getIntrinsicWidth())));
					return d;
				} catch (Exception e) {
					return null;
				}
			}
		};

	}

	private float displayWidth;

	/**
	 * Tries each known host activity in turn; a cast failure falls through, and any other host is
	 * ignored.
	 */
	private void hideProgressBar() {
		try {
			MenuDetailActivity mActivity = (MenuDetailActivity) getActivity();
			mActivity.hideProgressBar();
		} catch (Exception e) {
			try {
				DetailTextActivity mActivity = (DetailTextActivity) getActivity();
				mActivity.hideProgressBar();
			} catch (Exception e2) {
			}

		}
	}

	/**
	 * doInBackground builds the styled text, including the image downloads; onPostExecute sets it
	 * on the main thread and hides the progress bar.
	 */
	private class DefTask extends AsyncTask<TextView, Void, Object> {
		TextView tv_add;

		@Override
		protected Object doInBackground(TextView... params) {
			tv_add = params[0];
			Object mObject = UUtil.fromHtml(strText, getImageHTML(),
					null);
			return mObject;
		}

		@Override
		protected void onPostExecute(Object result) {
			tv_add.setText((CharSequence) result);
			hideProgressBar();
			super.onPostExecute(result);
		}
	}
}
