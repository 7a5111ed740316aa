// Stand-in for the TNK offerwall SDK (not served): session calls are accepted, the ad list
// popup shows nothing.
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TnkSession {
    private static String sUserName;

    public static void setUserName(Context context, String userName) {
        sUserName = userName;
    }

    public static void enableLogging(boolean enable) {
    }

    public static void applicationStarted(Context context) {
    }

    public static void setCOPPA(Context context, boolean coppa) {
    }

    public static void popupAdList(Activity activity, String title) {
        Log.d("TnkSession", title + " for " + sUserName + " (stand-in: nothing to show)");
    }
}
