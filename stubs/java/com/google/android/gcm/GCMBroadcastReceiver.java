// Stand-in for the legacy GCM client library (gcm.jar, not served): hands the intents GCM
// delivers (com.google.android.c2dm.intent.RECEIVE and REGISTRATION) on to the app's
// GCMBaseIntentService, named by getGCMIntentServiceClassName.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context, getGCMIntentServiceClassName(context));
        context.startService(service);
    }

    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
