// Stand-in for the Eltetec offerwall SDK: one ad shown by its popup (images are URLs).
package com.eltetec.offerwall.ad.model;

import java.io.Serializable;

public class AdItem implements Serializable {
    private final String appKey;
    private final String title;
    private final String appIcon;
    private final String openImage;
    private final String closeImage;

    public AdItem(String appKey, String title, String appIcon, String openImage, String closeImage) {
        this.appKey = appKey;
        this.title = title;
        this.appIcon = appIcon;
        this.openImage = openImage;
        this.closeImage = closeImage;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getTitle() {
        return title;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getOpenImage() {
        return openImage;
    }

    public String getCloseImage() {
        return closeImage;
    }
}
