/*
 * Logs msg at debug level; String.valueOf turns a null msg into "null".
 */
package com.jijon.util;

import android.util.Log;

public class UDebug {
	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
