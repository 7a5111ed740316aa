// Stand-in for the Eltetec offerwall SDK: its log, written to the Android log.
package com.eltetec.offerwall.utils.log;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
