package com.brivirio.secretlove;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brivirio.activity.AuthorityActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * Base of the app's screens: the analytics instance, full screen, finish state and the
 * permission flow (notice screen AuthorityActivity, then the system request).
 */
public class GoogleAnalyticsActivity extends AppCompatActivity {
	private static final int REQUEST_AUTHORITY = 7001;
	private static final int REQUEST_PREMISSIONS = 7002;

	public FirebaseAnalytics mFirebaseAnalytics;

	/** Set once finish() or appFinish() has been called; clicks after that are ignored. */
	protected boolean isFinishCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFullScreen())
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	protected boolean isFullScreen() {
		return true;
	}

	@Override
	public void finish() {
		isFinishCall = true;
		super.finish();
	}

	/** Closes every screen of the app. */
	public void appFinish() {
		isFinishCall = true;
		finishAffinity();
	}

	/** The permissions the app needs: posting the push notifications (Android 13 and later). */
	private ArrayList<String> getPremissions() {
		ArrayList<String> list = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			list.add(Manifest.permission.POST_NOTIFICATIONS);
		return list;
	}

	/** True when a needed permission is not granted. */
	protected boolean isCheckPremissions() {
		for (String strPremission : getPremissions()) {
			if (ContextCompat.checkSelfPermission(this, strPremission) != PackageManager.PERMISSION_GRANTED)
				return true;
		}
		return false;
	}

	/** Shows the permission notice; Premissions_Completed() follows once everything is granted. */
	protected void reg_Premissions() {
		startActivityForResult(new Intent(this, AuthorityActivity.class), REQUEST_AUTHORITY);
	}

	protected void Premissions_Completed() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_AUTHORITY)
			return;
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		ArrayList<String> list = getPremissions();
		// The optional address-book box also asks for the accounts permission the free-charge offerwalls use.
		if (data != null && data.getBooleanExtra(getString(R.string.extra_premissions_address), false))
			list.add(Manifest.permission.GET_ACCOUNTS);
		ActivityCompat.requestPermissions(this, list.toArray(new String[0]), REQUEST_PREMISSIONS);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_PREMISSIONS)
			return;
		if (isCheckPremissions()) {
			Toast.makeText(this, "권한을 허용해야 서비스를 이용할 수 있습니다.", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Premissions_Completed();
		}
	}
}
