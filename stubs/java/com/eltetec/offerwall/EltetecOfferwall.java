// Stand-in for the Eltetec offerwall SDK (not served): keeps the publisher key, user id and
// display settings (read back by its ad popup); the offerwall itself shows nothing.
package com.eltetec.offerwall;

import android.app.Activity;

import com.eltetec.offerwall.model.OfferwallConfig;
import com.eltetec.offerwall.user.UserInfo;
import com.eltetec.offerwall.utils.log.Logger;

public class EltetecOfferwall {
    private static final EltetecOfferwall INSTANCE = new EltetecOfferwall();
    private UserInfo userInfo;

    public static EltetecOfferwall getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String pubKey, String uid) {
        userInfo = new UserInfo(pubKey, uid, new OfferwallConfig());
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setOfferwallType(int type) {
        if (userInfo != null) userInfo.getConfig().setViewType(type);
    }

    public void setOrientation(boolean isPortrait) {
        if (userInfo != null) userInfo.getConfig().setPortrait(isPortrait);
    }

    public void setOfferwallFullScreen(boolean isFullScreen) {
        if (userInfo != null) userInfo.getConfig().setFullScreen(isFullScreen);
    }

    public void startEltetecOfferwallActivity(Activity activity) {
        Logger.debug("EltetecOfferwall", "offerwall (stand-in: nothing to show)");
    }
}
