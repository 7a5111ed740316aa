/*
 * Marks the device as registered or unregistered on the server through GCMRegistrar's stored flag.
 * register retries up to MAX_ATTEMPTS times with a doubling wait between attempts.
 */
package com.brivirio.android.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;

public final class GCMServerUtilities {

	private static final int MAX_ATTEMPTS = 2;
	private static final int BACKOFF_MILLI_SECONDS = 2000;

	public static boolean register(final Context context, final String regId) {
		Map<String, String> msg = new HashMap<String, String>();
		msg.put("regId", regId);
		long backoff = BACKOFF_MILLI_SECONDS;
		// With MAX_ATTEMPTS at 2 there is at most one wait of 2000 ms; a failure on the last
		// attempt leaves the loop and returns false.
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			try {
				GCMRegistrar.setRegisteredOnServer(context, true);
				return true;
			} catch (Exception e) {
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Restores the interrupt flag and gives up at once, returning false.
					Thread.currentThread().interrupt();
					return false;
				}
				backoff *= 2;
			}
		}
		return false;
	}

	static void unregister(final Context context, final String regId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);

		try {
			// Any exception is swallowed, so callers get no signal of failure.
			GCMRegistrar.setRegisteredOnServer(context, false);
		} catch (Exception e) {
		}
	}
}
