// Stand-in for the Eltetec offerwall SDK: checks the ads' permissions (AdInfo) and reports the
// result to its listener.
package com.eltetec.offerwall.utils.permission;

import android.app.Activity;

import com.eltetec.offerwall.ad.model.AdInfo;
import com.eltetec.offerwall.utils.listener.PermissionListener;

public class PermissionChecker {
    private final Activity activity;
    private final PermissionListener listener;

    public PermissionChecker(Activity activity, PermissionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public boolean hasPermission() {
        return AdInfo.checkForAdPermission(activity);
    }

    public void dispatchResult() {
        if (hasPermission()) listener.onGranted();
        else listener.onDenied();
    }
}
