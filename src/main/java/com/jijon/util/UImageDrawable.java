/*
 * Fetches an image URL with a plain GET on a new thread for each loadImage call and decodes the
 * stream into a Bitmap. It posts the outcome to the main looper, where the listener, read at
 * delivery time, gets onCompleted or onError.
 */
package com.jijon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image on a background thread and reports the Bitmap on the main looper.
 */
public class UImageDrawable {
	public interface OnImageDownCompleteListener {
		void onCompleted(Bitmap bm);

		void onError();
	}

	private OnImageDownCompleteListener mListener;

	public UImageDrawable(Context ctx) {
	}

	public void setOnImageDownloadListener(OnImageDownCompleteListener listener) {
		mListener = listener;
	}

	public void loadImage(final String strUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = null;
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(strUrl).openConnection();
					con.setConnectTimeout(10000);
					con.setReadTimeout(30000);
					try (InputStream in = con.getInputStream()) {
						// decodeStream returns null for data it cannot decode, which ends in
						// onError just like a network failure.
						bm = BitmapFactory.decodeStream(in);
					} finally {
						con.disconnect();
					}
				} catch (Exception e) {
				}
				final Bitmap result = bm;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// With no listener set, the result is dropped.
						if (mListener == null) return;
						if (result != null) mListener.onCompleted(result);
						else mListener.onError();
					}
				});
			}
		}).start();
	}
}
