// Stand-in for the IGAWorks adpopcorn offerwall (not served): keeps the settings, opens nothing.
package com.igaworks.adpopcorn;

import android.content.Context;
import android.util.Log;

public class Adpopcorn {
    private static String sUserId;

    public static void setUserId(Context context, String userId) {
        sUserId = userId;
    }

    public static void setSensorLandscapeEnable(Context context, boolean enable) {
    }

    public static void openOfferWall(Context context) {
        Log.d("Adpopcorn", "offerwall for " + sUserId + " (stand-in: nothing to show)");
    }
}
