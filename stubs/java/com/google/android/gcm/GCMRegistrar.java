// Stand-in for the legacy GCM client library (gcm.jar, not served): keeps the registration id
// and the "registered on server" flag in preferences. unregister delivers the "unregistered"
// REGISTRATION intent to the app, as GCM would answer; the service then clears the id.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class GCMRegistrar {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString("regId", regId).apply();
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).apply();
    }

    public static void unregister(Context context) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("unregistered", context.getPackageName());
        context.sendBroadcast(intent);
    }
}
