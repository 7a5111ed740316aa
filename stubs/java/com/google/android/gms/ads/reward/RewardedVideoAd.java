// Stand-in for Google Mobile Ads (old API): a rewarded video that loads at once and, when shown,
// plays nothing but reports, in the SDK's order, opened, started, completed, rewarded and closed,
// as if watched to the end. The reward is REWARD_TYPE / REWARD_AMOUNT.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    public static String REWARD_TYPE = "coin";
    public static int REWARD_AMOUNT = 1;

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        final String type = REWARD_TYPE;
        final int amount = REWARD_AMOUNT;
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        return type;
                    }

                    @Override
                    public int getAmount() {
                        return amount;
                    }
                });
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }
}
