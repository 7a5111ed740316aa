package com.brivirio.secretlove;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.text.format.Formatter;

import com.brivirio.data.BookInfoData;
import com.brivirio.util.UDefine;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: shared state and helpers the screens read through getInstance().
 */
public class MyApplication extends Application {
	private static MyApplication mInstance;

	/** Shows chapters that are not in service yet (toggled on the my page, kept in pref_cheat_mode). */
	public boolean isCheatMode;

	/** The media volume saved by setTelSoundValue, put back by setUserSoundValue; -1 when none is saved. */
	private int nUserSoundValue = -1;

	public static MyApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	/** The media volume the app's sounds play at; 0 means muted. */
	public int getSoundValue(Context context) {
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/** A phone-call screen plays its voice at the device's call volume; the user's media volume is kept. */
	public void setTelSoundValue(Activity activity) {
		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		if (nUserSoundValue < 0)
			nUserSoundValue = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		int nTel = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL) * am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
				/ Math.max(1, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
		am.setStreamVolume(AudioManager.STREAM_MUSIC, nTel, 0);
	}

	/** Puts back the media volume saved by setTelSoundValue. */
	public void setUserSoundValue(Activity activity) {
		if (nUserSoundValue < 0)
			return;
		((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, nUserSoundValue, 0);
		nUserSoundValue = -1;
	}

	/** One BookInfoData per element of a book list reply. */
	public List<BookInfoData> setBookInfo(JSONArray array) throws JSONException {
		List<BookInfoData> list = new ArrayList<BookInfoData>();
		for (int i = 0; i < array.length(); i++) {
			BookInfoData data = new BookInfoData();
			data.setData(array.getJSONObject(i));
			list.add(data);
		}
		return list;
	}

	/** The book's event code "e_type" as the links read it: EP_FREE 1 (free), EP_HALF 2 (half price); 0 (none) for anything else. */
	public int getEventType(String strEventType) {
		if ("EP_FREE".equals(strEventType))
			return 1;
		return "EP_HALF".equals(strEventType) ? 2 : 0;
	}

	/** The size of a book's downloaded files as text (e.g. "1.2 MB"), or "" when nothing is downloaded. */
	public String getDirectorySize(Context context, String strBookID) {
		String strPath = UDefine.BASE_PATH(context, strBookID);
		long nSize = strPath == null ? 0 : getSize(new File(strPath));
		return nSize > 0 ? Formatter.formatShortFileSize(context, nSize) : "";
	}

	private long getSize(File file) {
		if (file.isFile())
			return file.length();
		long nSize = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files)
				nSize += getSize(child);
		}
		return nSize;
	}
}
