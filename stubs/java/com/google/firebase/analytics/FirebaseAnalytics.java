// Stand-in for Firebase Analytics (not served): events go to the local log only, nothing is
// sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", name + " " + params);
    }
}
