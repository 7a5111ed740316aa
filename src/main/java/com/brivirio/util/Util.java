/*
 * Static helpers with no shared state: AES decryption of stored card files whose bytes go to
 * Glide, download queues for card images and sounds that are missing or the wrong size on disk,
 * SMS and chapter lists built from JSON, locale switching, bitmap sample sizing and a custom
 * toast. The download path runs getDownloadList, which fills a table keyed by full URL, then
 * getDownList, which takes that table and an enumeration of its keys and returns only files not
 * yet saved. Most methods swallow exceptions and return null, an empty or partial list, or
 * nothing.
 */
package com.brivirio.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirio.data.CardData;
import com.brivirio.data.ChapterData;
import com.brivirio.data.SmsListData;
import com.brivirio.secretlove.MyApplication;
import com.brivirio.secretlove.R;
import com.brivirio.util.db.DatabaseManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jijon.data.DownLoadData;
import com.jijon.util.UFile;
import com.jijon.util.UUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	/**
	 * The UTF-8 bytes of this string are used directly as the AES key in getByteDecrypt, so their
	 * length must be 16, 24 or 32 or cipher init fails and null is returned.
	 */
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";

	/**
	 * Decodes the image behind the Uri and re-encodes it as PNG under strPath/strName;
	 * try-with-resources closes the stream, and any failure saves nothing and reports no error.
	 */
	public static void saveUriImage(Activity mActivity, Context mContext, Uri uri, String strPath, String strName) {
		byte[] byteBuff = null;
		Bitmap bitmap;
		try (InputStream is = mActivity.getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(is);
			byteBuff = UUtil.bitmapToBytes(bitmap, Bitmap.CompressFormat.PNG);
			UFile.saveFile(strPath, strName, byteBuff);
		} catch (Exception e) {
		}
	}

	/**
	 * A wrong key, bad padding or null input ends in the catch, so callers must check for a null
	 * result.
	 */
	public static byte[] getByteDecrypt(byte[] realData) {
		byte output[] = null;
		try {
			byte[] initIv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
			IvParameterSpec ivSpec = new IvParameterSpec(initIv);
			SecretKeySpec skeySpec = new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
			output = cipher.doFinal(realData);
		} catch (Exception e) {
		}
		return output;
	}

	/**
	 * Uses the same cipher mode as getByteDecrypt, but the key and IV are parsed from hex text by
	 * toBytes; the image readers below use this method, and it returns null on any failure.
	 */
	public static byte[] getDecryption(byte[] encrypted) {
		byte[] original = null;
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec skeySpec = new SecretKeySpec(toBytes("YOUR_AES_KEY_HEX", 16), "AES");
			IvParameterSpec ivParameterSpec = new IvParameterSpec(toBytes("f782dabeb1ef2c85ea4025268559c166", 16));
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
			original = cipher.doFinal(encrypted);
		} catch (Exception ex) {
		}
		return original;
	}

	/**
	 * Parses fixed-width digit groups into bytes: two characters per byte for radix 16, three for
	 * radix 8 or 10. For example "0aff" in radix 16 splits into "0a" and "ff", parsed as 10 and
	 * 255 and stored as 10 and -1 after the narrowing cast. A null string returns null.
	 */
	public static byte[] toBytes(String s, int radix) throws IllegalArgumentException, NumberFormatException {
		if (s == null) {
			return null;
		}
		if (!(radix == 16 || radix == 10 || radix == 8)) {
			throw new IllegalArgumentException("For input radix: " + radix);
		}
		int divLen = (radix == 16) ? 2 : 3;
		int len = s.length();
		if (len % divLen == 1) {
			throw new IllegalArgumentException("For input string: " + s);
		}
		int resLen = len / divLen;
		byte[] b = new byte[resLen];
		for (int i = 0; i < resLen; i++) {
			int index = i * divLen;
			b[i] = (byte) Short.parseShort(s.substring(index, index + divLen), radix);
		}
		return b;
	}

	/**
	 * Passes 0 as resID, which fails the resID > 0 test, so no error image is set.
	 */
	public static void setDefaultImage(Activity mActivity, final RequestManager glide, final ImageView iv, final String name) {

		setDefaultImage(mActivity, glide, iv, name, 0);
	}

	public static void setDefaultImage(final Activity mActivity, final RequestManager glide, final ImageView iv, final String name, final int resID) {
		// Posting with no delay runs the load from the view's UI queue, and the activity is
		// checked again then because it may have finished in between.
		iv.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mActivity != null && mActivity.isFinishing() == false) {
					if (resID > 0) {
						// Both memory and disk caches are skipped, so every call fetches name
						// again.
						glide.load(name).error(resID).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(iv);
					} else {
						glide.load(name).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(iv);
					}
				}
			}
		}, 0);
	}

	/**
	 * Reads the whole file, decrypts it with getDecryption and hands the plain bytes to Glide;
	 * nothing loads when the activity is gone, path is null, name is empty or the file is missing,
	 * and exceptions are swallowed.
	 */
	public static void setImageDecryption(Activity mActivity, String path, String name, ImageView iv) {
		if (mActivity != null && mActivity.isFinishing() == false) {
			byte[] realData = null;
			if (path != null && name.length() > 0) {
				File file = new File(path, name);
				if (file.exists()) {
					try {
						FileInputStream fis = new FileInputStream(file);
						// available() on a file stream is taken as the file size, and a single
						// read is expected to fill the buffer.
						int length = fis.available();
						if (length > 0) {
							realData = new byte[length];
							fis.read(realData);
						}
						fis.close();
						byte[] decioded = getDecryption(realData);
						Glide.with(mActivity).load(decioded).dontAnimate().into(iv);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Runs the same read-and-decrypt steps as setImageDecryption but returns the bytes; null comes
	 * back when path is null, the file is missing or decryption fails.
	 */
	public static byte[] getDecryptionImageData(String path, String name) {
		byte[] realData = null;
		if (path != null && name.length() > 0) {
			File file = new File(path, name);
			if (file.exists()) {
				try {
					FileInputStream fis = new FileInputStream(file);
					int length = fis.available();
					byte[] readData = null;
					if (length > 0) {
						readData = new byte[length];
						fis.read(readData);
					}
					fis.close();
					realData = getDecryption(readData);
				} catch (Exception e) {
				}
			}
		}
		return realData;
	}

	/**
	 * Asks for one running task and returns its top activity; an empty list makes get(0) throw,
	 * which is caught, so null is returned.
	 */
	public static ComponentName getTopActivity(Context mContext) {
		ComponentName activityName = null;
		try {
			ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
			activityName = info.get(0).topActivity;
		} catch (Exception e) {
		}
		return activityName;
	}

	/**
	 * Builds one SmsListData per element and marks it with the last index the database holds for
	 * its book ID. A JSONException leaves a null entry instead of skipping it, so the list length
	 * always equals the array length and callers must handle null items.
	 */
	public static List<SmsListData> setSmsListData(Activity mActivity, JSONArray jArrData) {
		List<SmsListData> mList = new ArrayList<SmsListData>();
		SmsListData data = null;
		DatabaseManager mDatabaseManager = new DatabaseManager(mActivity);
		for (int i = 0; i < jArrData.length(); i++) {
			data = new SmsListData();
			try {
				data.setData(mActivity,jArrData.getJSONObject(i));
				data.setNew(mDatabaseManager.getLastIndex(data.strBookID));
			} catch (JSONException e) {
				data = null;
			}
			mList.add(data);
		}
		return mList;
	}

	/**
	 * Keeps chapters whose nUse is 1, or all of them in cheat mode. A missing "chapter" key or a
	 * bad element stops the loop and returns the chapters gathered so far.
	 */
	public static ArrayList<ChapterData> getChapterList(JSONObject jobj) {
		ArrayList<ChapterData> mList = new ArrayList<>();
		try {
			JSONArray jArrData = jobj.getJSONArray("chapter");
			for (int i = 0; i < jArrData.length(); i++) {
				ChapterData mChapter = new ChapterData();
				mChapter.setData(jArrData.getJSONObject(i));
				if (mChapter.nUse == 1 || MyApplication.getInstance().isCheatMode) { // 서비스중
					mList.add(mChapter);
				}
			}
		} catch (Exception e) {
		}
		return mList;
	}

	/**
	 * Unknown or empty codes leave the configuration unchanged.
	 */
	public static void setLocale(Context mContext, String lang) {
		if (!TextUtils.isEmpty(lang)) {
			if (lang.equals("us")) {
				setLocale(mContext, Locale.US);
			} else if (lang.equals("jp")) {
				setLocale(mContext, Locale.JAPAN);
			} else if (lang.equals("cn")) {
				setLocale(mContext, Locale.CHINA);
			} else if (lang.equals("kr")) {
				setLocale(mContext, Locale.KOREA);
			}
		}
	}

	/**
	 * Chooses a power-of-two inSampleSize from bounds already read into opts. For example, a 2000
	 * by 1500 image is wider than tall, so targetX is 400 and targetY is 520; the height gap of
	 * 1100 is under the width gap of 1480, so the ratio is 2000 / 520 = 3, rounded down to 2.
	 */
	public static Options getBitmapSize(Options opts) {
		int targetX = 520, targetY = 400;

		if (opts.outWidth > opts.outHeight) {
			targetX = 400;
			targetY = 520;
		}

		boolean isLagerX = Math.abs((opts.outHeight - targetX)) >= Math.abs((opts.outWidth - targetY));
		if (opts.outHeight * opts.outWidth * 2 >= 16384) {
			// integer ratio, rounded down to a power of two
			int sampleSize = isLagerX ? opts.outHeight / targetX : opts.outWidth / targetY;

			// A ratio of 0 makes the log negative infinity and the power 0, which BitmapFactory
			// treats as 1.
			opts.inSampleSize = (int) Math.pow(2d, Math.floor(Math.log(sampleSize) / Math.log(2d)));

		}
		// Clearing this flag makes the next decode with these options return pixels, not only
		// bounds.
		opts.inJustDecodeBounds = false;
		opts.inTempStorage = new byte[16 * 1024];
		return opts;
	}

	/**
	 * A fresh Configuration carrying only the locale is applied, so strings read after the call
	 * use the new language.
	 */
	public static void setLocale(Context mContext, Locale locale) {
		Configuration conf = new Configuration();
		conf.locale = locale;
		mContext.getResources().updateConfiguration(conf, mContext.getResources().getDisplayMetrics());
	}

	/**
	 * Takes file_list.size() keys from e, so e must enumerate that same table. The text after a
	 * key's last slash becomes the file name ("cards/b.png" gives "b.png"), and a key with no
	 * slash is used whole. An exception ends the loop early.
	 */
	public static ArrayList<DownLoadData> getDownList(Hashtable<String, String> file_list, Enumeration<String> e, String strPath) {
		ArrayList<DownLoadData> down_list = new ArrayList<>();
		try {
			for (int i = 0; i < file_list.size(); i++) {
				DownLoadData down = new DownLoadData();
				String str = e.nextElement();
				down.strSaveFileName = str.substring(str.lastIndexOf("/") + 1, str.length());
				down.strSavePath = strPath;
				down.strUrl = str;

				if (!new File(down.strSavePath, down.strSaveFileName).exists()) {
					down_list.add(down);
				}
			} // for

		} catch (Exception e1) {
		}
		return down_list;
	} // func

	/**
	 * Only cards with strOpen "Y" count; the URL is the key, so a file shared by several cards is
	 * queued once.
	 */
	public static Hashtable<String, String> getDownloadList(List<CardData> mList, String strSavePath) {
		Hashtable<String, String> file_list = new Hashtable<String, String>();
		for (CardData mData : mList) {
			if (mData.strOpen.equals("Y")) {
				setDownList(file_list, mData, strSavePath);
			}
		}
		return file_list;
	}

	/**
	 * Image and sound follow the same rule: the name must be non-empty, contain a dot and resolve
	 * inside the save folder. A missing file is queued, a file whose length differs from nSize or
	 * nSoundSize is deleted and queued, and a matching file is left alone.
	 */
	public static void setDownList(Hashtable<String, String> file_list, CardData mData, String strSavePath) {
		File file;
		if (!TextUtils.isEmpty(mData.strImage) && mData.strImage.indexOf(".") > -1) {
			file = new File(strSavePath, mData.strImage);
			if (!isInSaveFolder(strSavePath, file)) {
				// skip names that resolve outside the save folder
			} else if (!file.exists()) {
				file_list.put(mData.strImageUrl + mData.strImage, "down");
			} else if (file.length() != mData.nSize) {
				file.delete();
				file_list.put(mData.strImageUrl + mData.strImage, "down");
			}
		}
		if (!TextUtils.isEmpty(mData.strSound) && mData.strSound.indexOf(".") > -1) {
			file = new File(strSavePath, mData.strSound);
			if (!isInSaveFolder(strSavePath, file)) {
				// skip names that resolve outside the save folder
			} else if (!file.exists()) {
				file_list.put(mData.strUrl + mData.strSound, "down");
			} else if (file.length() != mData.nSoundSize) {
				file.delete();
				file_list.put(mData.strUrl + mData.strSound, "down");
			}
		}
	}

	/**
	 * Canonical paths resolve .. and symbolic links, so "../x.png" fails. The trailing separator
	 * keeps a sibling such as "save2" from matching a base of "save", and an IOException counts as
	 * outside.
	 */
	private static boolean isInSaveFolder(String strSavePath, File file) {
		try {
			String base = new File(strSavePath, ".").getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public static void showToast(Activity mActivity, int nResID) {
		showToast(mActivity, mActivity.getString(nResID));
	}

	public static void showToast(Activity mActivity, String strMsg) {
		showCustomToast(mActivity, strMsg, Toast.LENGTH_SHORT);
	}

	public static Toast showCustomToast(Activity mActivity, String strMsg, int nDuration) {
		return showCustomToast(mActivity, strMsg, nDuration, Gravity.BOTTOM, true);
	}

	public static Toast showCustomToast(Activity mActivity, String strMsg, int nDuration, boolean isShow) {
		return showCustomToast(mActivity, strMsg, nDuration, Gravity.BOTTOM, isShow);
	}

	/**
	 * Returns null when the activity is null or finishing; otherwise returns the built toast,
	 * shown only when isShow is true, so a caller can show it later.
	 */
	public static Toast showCustomToast(Activity mActivity, String strMsg, int nDuration, int nGravity, boolean isShow) {
		if (mActivity == null || mActivity.isFinishing()) {
			return null;
		}
		// Concatenation turns a null message into the text "null"; newlines then become <br/> tags
		// before the text is passed to UUtil.fromHtml.
		strMsg = strMsg + "";
		strMsg = strMsg.replaceAll("\n", "<br/>");

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		if (Build.VERSION.SDK_INT > 24) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		}

		View view = mActivity.getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) mActivity.findViewById(R.id.ll_custom_toast));

		LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_custom_toast);
		layout.setBackgroundResource(R.drawable.round_rect_shape_customtoast);

		TextView text = (TextView) view.findViewById(R.id.tv_custom_toast);
		text.setText(UUtil.fromHtml(strMsg));

		Toast toast = new Toast(mActivity);
		if (nGravity == Gravity.BOTTOM) {
			DisplayMetrics metrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Bottom toasts sit 60 dp above the edge, converted with the screen density; at
			// density 3 that is 180 pixels.
			int dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, metrics);
			toast.setGravity(nGravity, 0, dpHeight);
		} else {
			toast.setGravity(nGravity, 0, 0);
		}
		toast.setDuration(nDuration);
		toast.setView(view);

		if (isShow) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				toast.show();
			} else {
				new UToast().showToast(toast);
			}
		}

		return toast;
	}
	
	/**
	 * Glide needs clearMemory on the main thread; System.gc only asks the runtime to collect.
	 */
	public static void glideClearMemory(Activity mActivity) {
		Glide.get(mActivity).clearMemory();
		System.gc();
	}
	// 로드량 걸린다고 판단하는 메모리 용량 2mb
	private static final int MEMORY_ENOUGH = 2 * 1024;

	/**
	 * freeMemory is converted to KB and compared with MEMORY_ENOUGH: 1,500,000 free bytes give
	 * 1464 KB, below 2048, so this returns true. It also returns true when UDefine.isPhone is set
	 * and UUtil.PX_HEIGHT is under 1000, whatever the memory.
	 */
	public static boolean isLowLoad() {
		int memory = (int) (Runtime.getRuntime().freeMemory() / 1024L);
		if(memory < MEMORY_ENOUGH || (UDefine.isPhone && UUtil.PX_HEIGHT < 1000)) {
			return true;
		}
		return false;
	}
}
