// Stand-in for Google Mobile Ads (old API): a full-screen ad that loads at once and, when shown,
// reports opened and then closed (as if watched), drawing nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdOpened();
                    listener.onAdClosed();
                }
            }
        });
    }
}
