/*
 * Runs GCMServerUtilities.register off the main thread with the first argument as the registration
 * id. If that returns false, it unregisters the device from GCM on the main thread.
 */
package com.brivirio.android.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

public class GCMTask extends AsyncTask<String, Void, Boolean> {
	public Context context;

	public GCMTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... pushKey) {
		// Requires at least one argument; with none, pushKey[0] throws.
		boolean isGcmService = GCMServerUtilities.register(context, pushKey[0]);

		return isGcmService;
	}

	@Override
	protected void onPostExecute(Boolean isGCMService) {
		if (!isGCMService) {
			GCMRegistrar.unregister(context);
		}
		super.onPostExecute(isGCMService);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	
}
