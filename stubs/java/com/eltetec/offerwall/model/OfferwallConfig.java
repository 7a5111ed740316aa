// Stand-in for the Eltetec offerwall SDK: display settings (portrait and not full screen unless set).
package com.eltetec.offerwall.model;

import java.io.Serializable;

public class OfferwallConfig implements Serializable {
    private int viewType;
    private boolean portrait = true;
    private boolean fullScreen;

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
}
