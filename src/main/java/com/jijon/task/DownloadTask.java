package com.jijon.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jijon.data.DownLoadData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * execute() downloads each DownLoadData's strUrl to strSavePath/strSaveFileName, one after another
 * on a background thread. On the main looper the listener gets onDownloadSize(bytes so far, file
 * length) while a file loads, onDownloadCount(index, file count) after each file, then
 * onDownloadcompleted(); a failed file is deleted and ends the run with onDownloadError(index,
 * HTTP status or -1); an activity that finishes meanwhile ends it with onDownloadCancel(id).
 */
public class DownloadTask {
	public interface OnDownloadTaskListener {
		void onDownloadcompleted();

		void onDownloadCancel(int id);

		void onDownloadCount(int index, int count);

		void onDownloadError(int index, int errorCode);

		void onDownloadSize(int size, int fileSize);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Activity mActivity;
	private final int nId;
	private final List<DownLoadData> mList;
	private OnDownloadTaskListener mListener;

	/** isUnused: every caller passes false. */
	public DownloadTask(Activity activity, int id, List<DownLoadData> list, boolean isUnused) {
		mActivity = activity;
		nId = id;
		mList = new ArrayList<>(list);
	}

	public void setOnDownloadTaskListener(OnDownloadTaskListener listener) {
		mListener = listener;
	}

	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mList.size(); i++) {
					if (mActivity != null && mActivity.isFinishing()) {
						post(new Runnable() {
							@Override
							public void run() {
								mListener.onDownloadCancel(nId);
							}
						});
						return;
					}
					final int index = i;
					final int code = download(mList.get(i));
					post(new Runnable() {
						@Override
						public void run() {
							if (code == 0) mListener.onDownloadCount(index, mList.size());
							else mListener.onDownloadError(index, code);
						}
					});
					if (code != 0) return;
				}
				post(new Runnable() {
					@Override
					public void run() {
						mListener.onDownloadcompleted();
					}
				});
			}
		}).start();
	}

	private void post(Runnable r) {
		if (mListener != null) mHandler.post(r);
	}

	/** 0 when saved, else the HTTP status or -1. */
	private int download(DownLoadData data) {
		File file = new File(data.strSavePath, data.strSaveFileName);
		HttpURLConnection con = null;
		try {
			file.getParentFile().mkdirs();
			con = (HttpURLConnection) new URL(data.strUrl).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(30000);
			int status = con.getResponseCode();
			if (status / 100 != 2) return status;
			final int length = con.getContentLength();
			try (InputStream in = con.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				int total = 0;
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
					total += n;
					final int size = total;
					post(new Runnable() {
						@Override
						public void run() {
							mListener.onDownloadSize(size, length);
						}
					});
				}
			}
			return 0;
		} catch (Exception e) {
			file.delete();
			return -1;
		} finally {
			if (con != null) con.disconnect();
		}
	}
}
