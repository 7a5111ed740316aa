// Stand-in for the Eltetec offerwall SDK: the permission check result.
package com.eltetec.offerwall.utils.listener;

public interface PermissionListener {
    void onGranted();

    void onDenied();
}
