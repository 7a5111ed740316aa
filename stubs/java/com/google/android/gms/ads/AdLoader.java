// Stand-in for Google Mobile Ads (old API): each requested ad fills with one plain native ad,
// delivered on the main looper (ad first, then onAdLoaded, as the SDK does).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private static int sServed;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener, AdListener adListener) {
        this.nativeListener = nativeListener;
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loadAds(request, 1);
    }

    /**
     * Any count is served in full here; the real SDK loads at most five ads per loadAds call and
     * may deliver fewer.
     */
    public void loadAds(AdRequest request, int count) {
        for (int i = 0; i < count; i++) {
            final UnifiedNativeAd ad = new UnifiedNativeAd("광고 " + (++sServed), "광고 내용입니다.", "자세히 보기", adListener);
            MobileAds.post(new Runnable() {
                @Override
                public void run() {
                    if (nativeListener != null) nativeListener.onUnifiedNativeAdLoaded(ad);
                    if (adListener != null) adListener.onAdLoaded();
                }
            });
        }
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeListener, adListener);
        }
    }
}
