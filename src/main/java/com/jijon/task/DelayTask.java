/*
 * Runs a one-shot delay: params[0] is the id and params[1] the milliseconds, slept on a new thread
 * before the listener gets the id on the main thread.
 */
package com.jijon.task;

import android.os.Handler;
import android.os.Looper;

/**
 * execute(id, ms) waits ms on a background thread, then calls onDelayComplte(id) on the main looper.
 */
public class DelayTask {
	public interface OnDelayTaskListener {
		void onDelayComplte(int id);
	}

	private final OnDelayTaskListener mListener;

	public DelayTask(OnDelayTaskListener listener) {
		mListener = listener;
	}

	/**
	 * Fewer than two params throws here; an interrupted sleep still delivers the callback, only
	 * early.
	 */
	public void execute(Integer... params) {
		final int nId = params[0];
		final long lDelay = params[1];
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(lDelay);
				} catch (InterruptedException e) {
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mListener.onDelayComplte(nId);
					}
				});
			}
		}).start();
	}
}
