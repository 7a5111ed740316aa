// Stand-in for Google Mobile Ads (play-services-ads, old <=19 API): no ad network, plain local ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }

    /** Runs r on the main looper, as the SDK delivers its callbacks. */
    public static void post(Runnable r) {
        MAIN.post(r);
    }
}
