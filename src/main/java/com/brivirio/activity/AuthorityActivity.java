/*
 * Shows the permission notice; Next returns RESULT_OK with whether the address box is ticked, and
 * Exit or back return RESULT_CANCELED.
 */
package com.brivirio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.jijon.util.UDebug;

public class AuthorityActivity extends GoogleAnalyticsActivity
{
	private final String TAG = AuthorityActivity.class.getSimpleName();

	private boolean isAuthority = false;
	private CheckBox cb_address;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		UDebug.debug(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_authority);

		cb_address = (CheckBox)findViewById(R.id.cb_address);
	}

	public void onExitClicked(View _moView)
	{
		finish();
	}

	public void onNextClicked(View _moView)
	{
		isAuthority = true;

		finish();
	}

	@Override
	public void finish()
	{
		if(isAuthority)
		{
			Intent oIntent = new Intent();

			// The address-permission choice goes back to the caller as a boolean extra under this
			// key.
			oIntent.putExtra(getString(R.string.extra_premissions_address), cb_address.isChecked());

			setResult(RESULT_OK, oIntent);
		}
		else
		{
			setResult(RESULT_CANCELED);
		}

		super.finish();
	}
}
