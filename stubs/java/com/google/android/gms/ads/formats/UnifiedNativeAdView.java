// Stand-in for Google Mobile Ads (old API): the native ad container; a tap on a registered
// asset view counts as a click on the ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView, bodyView, callToActionView, advertiserView, imageView;
    private MediaView mediaView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View v) { headlineView = v; }
    public View getHeadlineView() { return headlineView; }
    public void setBodyView(View v) { bodyView = v; }
    public View getBodyView() { return bodyView; }
    public void setCallToActionView(View v) { callToActionView = v; }
    public View getCallToActionView() { return callToActionView; }
    public void setAdvertiserView(View v) { advertiserView = v; }
    public View getAdvertiserView() { return advertiserView; }
    public void setImageView(View v) { imageView = v; }
    public View getImageView() { return imageView; }
    public void setMediaView(MediaView v) { mediaView = v; }

    /**
     * Only clicks are wired here: no impression is recorded and the media view stays empty,
     * whereas the real SDK tracks impressions and fills the media view.
     */
    public void setNativeAd(final UnifiedNativeAd ad) {
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.performClick();
            }
        };
        for (View v : new View[]{headlineView, bodyView, callToActionView, advertiserView, imageView, mediaView}) {
            if (v != null) v.setOnClickListener(click);
        }
    }
}
