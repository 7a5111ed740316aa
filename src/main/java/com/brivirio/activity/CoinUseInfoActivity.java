/*
 * Pops up a screen that lists either coin use history or coin charge history, chosen by an int
 * extra. onCreate sets a matching title and places a FragmentCoinUseInfo, given that type, into
 * lay_content. Public helpers show and hide the loading bar, and closing the screen plays a
 * pop-out animation.
 */
package com.brivirio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.brivirio.fragment.FragmentCoinUseInfo;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;

public class CoinUseInfoActivity extends GoogleAnalyticsActivity {

	public static final int			COIN_INFO_USE		= 1;							// 코인 사용내역
	public static final int			COIN_INFO_CHARGE	= 2;							// 충전내역

	private FragmentCoinUseInfo		mFragmentCoinUseInfo;
	private TextView				tv_title;
	private ProgressBar				pb_loading;
	private int						nCoinInfoType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup_guide);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras the type stays 0. In that case neither title is set, so the layout's
			// own title remains, and the fragment receives 0.
			nCoinInfoType = bundle.getInt(getString(R.string.extra_coin_info_type));
		}

		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (nCoinInfoType == COIN_INFO_USE) {
			tv_title.setText(getString(R.string.popup_title, getString(R.string.coin_use_title) + " "));
		} else if (nCoinInfoType == COIN_INFO_CHARGE) {
			tv_title.setText(getString(R.string.popup_title, getString(R.string.coin_charge_title) + " "));
		}

		if (isCheckPremissions()) {
			finish();
		} else {
			FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
			if (mFragmentCoinUseInfo == null) {
				mFragmentCoinUseInfo = new FragmentCoinUseInfo();
				mFragmentCoinUseInfo.setData(nCoinInfoType);
			}
			mFragmentTransaction.replace(R.id.lay_content, mFragmentCoinUseInfo);
			// Lets the commit go ahead even after the state was saved, though the transaction can
			// then be lost if that state is restored.
			mFragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so that the exit animation applies to this closing popup; the
		// screen beneath gets no enter animation.
		overridePendingTransition(0, R.anim.ani_popup_out);
	}

	// ========================================================================================
	// Util
	// ========================================================================================
	public void hideProgressBar() {
		pb_loading.setVisibility(View.GONE);
	}

	public void showProgressBar() {
		pb_loading.setVisibility(View.VISIBLE);
	}

	// ========================================================================================
	// 클릭 리스너
	// ========================================================================================
	public void onClicked(View v) {
		String sTag = (String) v.getTag();
		// Only a view tagged "FINISH" closes the popup; views with no tag or any other tag are
		// ignored.
		if (!TextUtils.isEmpty(sTag)) {
			if (sTag.equals("FINISH")) {
				this.finish();
			}
		}
	}
}
