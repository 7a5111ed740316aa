package com.jijon.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down to an end time (ms since the epoch) on the main looper, reporting every interval the
 * time left in ms; the last report gives 0.
 */
public class UTimer {
	public interface FreeTimerListener {
		/** timerRemain: the time left at construction; timerNow: the time left now. */
		void getTime(long timerRemain, long timerNow);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final long lEndTime;
	private final long lRemain;
	private final long lInterval;
	private final FreeTimerListener mListener;
	private boolean isRun;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			long now = Math.max(0, lEndTime - System.currentTimeMillis());
			if (now < 1) {
				isRun = false;
			} else {
				mHandler.postDelayed(this, Math.min(lInterval, now));
			}
			mListener.getTime(lRemain, now);
		}
	};

	public UTimer(long endTime, long remain, long interval, FreeTimerListener listener) {
		lEndTime = endTime;
		lRemain = remain;
		lInterval = interval;
		mListener = listener;
	}

	public void start() {
		isRun = true;
		mHandler.post(mTick);
	}

	public void cancel() {
		isRun = false;
		mHandler.removeCallbacks(mTick);
	}

	public boolean isRun() {
		return isRun;
	}
}
