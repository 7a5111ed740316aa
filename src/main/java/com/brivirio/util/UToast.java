package com.brivirio.util;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * Shows a custom-view toast. On Android 7.1 a toast whose window token has gone away throws
 * BadTokenException from the toast's own handler and closes the app; there that handler drops it.
 */
public class UToast {

	public void showToast(Toast toast) {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
			try {
				Field fieldTN = Toast.class.getDeclaredField("mTN");
				fieldTN.setAccessible(true);
				Object tn = fieldTN.get(toast);
				Field fieldHandler = tn.getClass().getDeclaredField("mHandler");
				fieldHandler.setAccessible(true);
				final Handler handler = (Handler) fieldHandler.get(tn);
				fieldHandler.set(tn, new Handler(handler.getLooper()) {
					@Override
					public void handleMessage(Message msg) {
						try {
							handler.handleMessage(msg);
						} catch (WindowManager.BadTokenException e) {
						}
					}
				});
			} catch (Exception e) {
			}
		}
		toast.show();
	}
}
