/*
 * Tells the GCM broadcast receiver, by fully qualified name, which service handles messages; the
 * string must match GCMIntentService.
 */
package com.brivirio.android.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver   extends GCMBroadcastReceiver  {
@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.brivirio.android.gcm.GCMIntentService";
	}
}
