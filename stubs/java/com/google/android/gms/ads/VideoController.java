// Stand-in for Google Mobile Ads (old API): the stand-in ads carry no video.
package com.google.android.gms.ads;

public class VideoController {
    public boolean hasVideoContent() {
        return false;
    }

    public void pause() {
    }

    public void mute(boolean mute) {
    }
}
