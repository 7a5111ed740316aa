/*
 * Holds action strings and ad type names used across the offerwall code, plus a static check of
 * whether two runtime permissions are granted.
 */
package com.eltetec.offerwall.ad.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.Serializable;

public class AdInfo implements Serializable {

    public static final String IDTASK_FAIL = "com.eltetec.offerwall.action.IDTASK_FAIL";

    /**
     * The three PRESSED_ actions cover the close, negative and positive choices.
     */
    public static final String PRESSED_CLOSE = "com.eltetec.offerwall.action.PRESSED_CLOSE";
    public static final String PRESSED_NEGATIVE = "com.eltetec.offerwall.action.PRESSED_NEGATIVE";
    public static final String PRESSED_POSITIVE = "com.eltetec.offerwall.action.PRESSED_POSITIVE";

    public static final String PERMISSION_ACCEPTED = "com.eltetec.offerwall.action.PERMISSION_ACCEPTED";
    public static final String PERMISSION_DENIED = "com.eltetec.offerwall.action.PERMISSION_DENIED";

    /**
     * Ad type values are short lowercase words, unlike the full action strings above.
     */
    public static final String AD_TYPE_OPEN = "open";
    public static final String AD_TYPE_CLOSE = "close";
    public static final String AD_TYPE_BANNER = "banner";
    public static final String AD_TYPE_NATIVE = "native";

    /**
     * Returns true below Android 6.0 (API 23), where permissions are granted at install. From 6.0
     * on, both permissions must be granted. For example, on API 28 with READ_PHONE_STATE granted
     * but GET_ACCOUNTS denied, the result is false.
     */
    public static boolean checkForAdPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        (context.checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED &&
                                context.checkSelfPermission("android.permission.GET_ACCOUNTS") == PackageManager.PERMISSION_GRANTED)
                );
    }

    public static void getAdInfo(Context context) {
    }
}
