/*
 * Static helpers: screen metrics in static fields, a per-install id kept through UPreferences, and
 * small conversions, checks and lookups that return a fallback instead of throwing. PX_WIDTH and
 * PX_HEIGHT start from the system display metrics at class load. getDisplayInfo overwrites them
 * and fills the dp fields, which stay 0 until it runs.
 */
package com.jijon.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class UUtil {
	/** Preference key of this install's device id. */
	public static final String LOCAL_DEVICE_ID = "local_device_id";

	/** Screen size in pixels and in dp, set by getDisplayInfo. */
	public static int PX_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
	public static int PX_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels;
	public static float DPI_WIDTH;
	public static float DPI_HEIGHT;

	private static final Random RANDOM = new Random();

	/** Makes this install's device id on first use and keeps it in the preferences. */
	public static String getFirstDevicesUUID(Context ctx) {
		String id = UPreferences.getString(ctx, LOCAL_DEVICE_ID);
		// A missing id reads as "", so an empty stored value also gets a new id.
		if (id.length() == 0) {
			id = UUID.randomUUID().toString();
			UPreferences.setString(ctx, LOCAL_DEVICE_ID, id);
		}
		return id;
	}

	public static String getDevicesUUID(Context ctx) {
		return getFirstDevicesUUID(ctx);
	}

	public static void getDisplayInfo(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		PX_WIDTH = dm.widthPixels;
		PX_HEIGHT = dm.heightPixels;
		// dp is pixels divided by density, so 1080 px at density 3.0 gives 360 dp.
		DPI_WIDTH = dm.widthPixels / dm.density;
		DPI_HEIGHT = dm.heightPixels / dm.density;
	}

	public static float getPercentWidth(Context ctx, float percent) {
		// Uses the stored field, not ctx: 50 percent of 1080 gives 540.0.
		return PX_WIDTH * percent / 100f;
	}

	public static float getPercentHeight(Context ctx, float percent) {
		return PX_HEIGHT * percent / 100f;
	}

	public static int getDptoPx(Context ctx, int dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.625 gives
		// 26.25 + 0.5, which becomes 26.
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getString(Context ctx, int resId, Object... args) {
		// With no args the plain getString is used, so a string containing % is not run through
		// formatting.
		return args.length == 0 ? ctx.getString(resId) : ctx.getString(resId, args);
	}

	/** The value of the static int field name of an R class (R.id.class, R.drawable.class), or 0. */
	public static int getResId(String name, Class<?> c) {
		try {
			// getInt(null) reads a static field; a missing, non-static or non-int field throws and
			// gives 0.
			return c.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	/** The number in s, or 0 for null, "" or text. */
	public static int getInteger(String s) {
		try {
			// trim lets " 42 " parse; a null s throws here and is caught like a parse error.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 0 .. n-1 (0 when n is not positive). */
	public static int getRand(int n) {
		return n > 0 ? RANDOM.nextInt(n) : 0;
	}

	/** 12000 -> "12,000". */
	public static String getMoney(long n) {
		// Locale.US fixes the grouping separator to a comma whatever the device locale.
		return String.format(Locale.US, "%,d", n);
	}

	public static String getMoney(String s) {
		try {
			// " 5000 " gives "5,000"; anything that isn't a whole number comes back unchanged,
			// null included.
			return getMoney(Long.parseLong(s.trim()));
		} catch (Exception e) {
			return s;
		}
	}

	public static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public static boolean isUrl(String s) {
		return s != null && (s.startsWith("http://") || s.startsWith("https://"));
	}

	public static boolean isGoogleMarket(String s) {
		return s != null && s.startsWith("market://");
	}

	public static boolean isImageFile(String s) {
		// The check ignores case and the extension must end the string: "a.JPG" matches,
		// "a.jpg?x=1" does not.
		return s != null && s.toLowerCase(Locale.US).matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)");
	}

	public static boolean isNetConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void disableKeyboard(Context ctx, View v) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** Whole hours from then to now. */
	public static long getTimeLag(long now, long then) {
		// Integer division truncates, so 5,400,000 ms (1.5 h) gives 1.
		return (now - then) / (60 * 60 * 1000L);
	}

	/** Today's month, 1 to 12. */
	public static int getMonth(Context ctx) {
		// Calendar months count from 0, hence the +1.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getDay(Context ctx) {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	public static String getVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static int getVersionCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static byte[] bitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Lossless formats such as PNG ignore the quality of 100.
		bitmap.compress(format, 100, out);
		return out.toByteArray();
	}

	public static Spanned fromHtml(String html) {
		return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
	}

	public static Spanned fromHtml(String html, Html.ImageGetter getter, Html.TagHandler handler) {
		return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, getter, handler);
	}
}
