/*
 * Hosts one FragmentTel for a call screen. It passes the fragment the call type, book, chapter,
 * page, character name and sound URL from the intent, plus a device style taken from the phone
 * brand. The result is OK only when the fragment's isCall flag is set.
 */
package com.brivirio.activity;

import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivirio.fragment.FragmentTel;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;

public class TelFragmentActivity extends GoogleAnalyticsActivity {

	private FragmentTel mFragment;

	private String strSound = "";
	private String strName = "";
	private String strBookID = "";
	private String strChapterID = "";
	private String strPageID = "";
	public int nTelType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extra = getIntent().getExtras();

		if (extra != null) {
			nTelType = extra.getInt(getString(R.string.extra_activity_type));
			strBookID = extra.getString(getString(R.string.extra_bookid));
			strChapterID = extra.getString(getString(R.string.extra_chapterid));
			strPageID = extra.getString(getString(R.string.extra_cur_page));
			strSound = extra.getString(getString(R.string.extra_sound_url));
			strName = extra.getString(getString(R.string.extra_cter_name));
		}

		setContentView(R.layout.activity_full_fragment);

		// When isCheckPremissions is true, the screen closes at once and no fragment is built.
		if(isCheckPremissions()) {
			finish();
		} else {
			selectFragment();
		}
	}

	@Override
	public void finish() {
		// The result is chosen here so that every exit path reports it, including exits started by
		// the fragment.
		if(mFragment != null && mFragment.isCall) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}

		super.finish();
	}

	@Override
	public void onBackPressed() {
		if(mFragment != null) {
			// Back is handed to the fragment's onClick with a null view, and is ignored before the
			// fragment exists.
			mFragment.onClick(null);
		}
	}

	public void selectFragment() {
		String strDevice = Build.BRAND.toUpperCase();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		int nDevice = 1;

		// Brand checks run in order: VEGA gives 0, SAMSUNG 1 and LG 2, and any other brand keeps
		// 1; for example, "lge" becomes "LGE", which contains "LG", so it gives 2.
		if(strDevice.indexOf("VEGA") > -1) {
			nDevice = 0;
		} else if(strDevice.indexOf("SAMSUNG") > -1) {
			nDevice = 1;
		} else if(strDevice.indexOf("LG") > -1) {
			nDevice = 2;
		}

		mFragment = null;

		if (mFragment == null) {
			mFragment = new FragmentTel();
		}

		mFragment.setInitData(nDevice, nTelType, strBookID, strChapterID, strPageID, strName, strSound);
		ft.replace(R.id.lay_content, mFragment);
		ft.commitAllowingStateLoss();
	}
}
