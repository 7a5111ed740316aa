/*
 * Wraps org.json's opt methods so that a null JSONObject gives the default instead of throwing.
 */
package com.jijon.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON reads that never throw: a missing or null key gives the default (null for arrays and objects).
 */
public class UJson {
	public static String getString(JSONObject obj, String key, String def) {
		// isNull is true both for a missing key and for JSON null; checking it first keeps
		// optString from turning a JSON null into text.
		if (obj == null || obj.isNull(key)) return def;
		return obj.optString(key, def);
	}

	public static int getInt(JSONObject obj, String key, int def) {
		return obj == null ? def : obj.optInt(key, def);
	}

	public static long getLong(JSONObject obj, String key, long def) {
		return obj == null ? def : obj.optLong(key, def);
	}

	public static boolean getBoolean(JSONObject obj, String key, boolean def) {
		return obj == null ? def : obj.optBoolean(key, def);
	}

	public static JSONArray getJSONArray(JSONObject obj, String key) {
		return obj == null ? null : obj.optJSONArray(key);
	}

	public static JSONObject getJSONObject(JSONObject obj, String key) {
		return obj == null ? null : obj.optJSONObject(key);
	}
}
