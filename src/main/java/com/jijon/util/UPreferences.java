/*
 * Every accessor opens the same private file, named after the package plus "_preferences". Writes
 * go through apply, so a change is visible in memory at once and reaches disk asynchronously.
 */
package com.jijon.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in one SharedPreferences file. Missing values read as "", 0 or false.
 */
public class UPreferences {
	private static SharedPreferences get(Context ctx) {
		// This is the name of the package's default preferences file, so PreferenceManager's
		// default preferences see the same values.
		return ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	public static String getString(Context ctx, String key) {
		return get(ctx).getString(key, "");
	}

	public static void setString(Context ctx, String key, String value) {
		get(ctx).edit().putString(key, value).apply();
	}

	public static int getInt(Context ctx, String key) {
		return get(ctx).getInt(key, 0);
	}

	public static void setInt(Context ctx, String key, int value) {
		get(ctx).edit().putInt(key, value).apply();
	}

	public static long getLong(Context ctx, String key) {
		return get(ctx).getLong(key, 0);
	}

	public static void setLong(Context ctx, String key, long value) {
		get(ctx).edit().putLong(key, value).apply();
	}

	public static boolean getBoolean(Context ctx, String key) {
		return getBoolean(ctx, key, false);
	}

	public static boolean getBoolean(Context ctx, String key, boolean def) {
		return get(ctx).getBoolean(key, def);
	}

	public static void setBoolean(Context ctx, String key, boolean value) {
		get(ctx).edit().putBoolean(key, value).apply();
	}

	/** Removes every setting but the install's device id (UUtil.LOCAL_DEVICE_ID). */
	public static void clear(Context ctx) {
		// The id is read before clear and put back in the same edit, so a cleared store keeps it;
		// when none was stored, "" is written.
		String id = getString(ctx, UUtil.LOCAL_DEVICE_ID);
		get(ctx).edit().clear().putString(UUtil.LOCAL_DEVICE_ID, id).apply();
	}
}
