// Stand-in for the NAS wall offerwall (not served): init is accepted, open shows nothing.
package com.nextapps.naswall;

import android.app.Activity;
import android.util.Log;

public class NASWall {
    public static void init(Activity activity, boolean testMode) {
    }

    public static void open(Activity activity, String userId) {
        Log.d("NASWall", "offerwall for " + userId + " (stand-in: nothing to show)");
    }
}
