/*
 * Settings screen that loads push, ad, vibration, auto, nickname and sound options from
 * preferences into fields and shows them in radio groups. The shared listener updates the fields,
 * and finish() writes every field back. Each push option has three states, 0, 1 and 2. State 2 is
 * time-limited: on open, it falls back to 0 when UUtil.getTimeLag between now and the stored
 * timestamp exceeds 72. finish() stamps the current time only when state 2 was picked during this
 * visit.
 */
package com.brivirio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.Util;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

public class OptionActivity extends GoogleAnalyticsActivity implements RadioGroup.OnCheckedChangeListener
{
	/**
	 * Kept so that a new message cancels the previous one instead of queuing behind it.
	 */
	private Toast mToast = null;
	
	private RadioGroup rg_ad 				= null;
	private RadioGroup rg_vib 				= null;
	private RadioGroup rg_auto 				= null;
	private RadioGroup rg_bgm				= null;
	private RadioGroup rg_effect			= null;
	private RadioGroup rg_preview			= null;
	private RadioGroup rg_nick				= null;
	private RadioGroup rg_ep_push			= null;
	private RadioGroup rg_sms_push			= null;
	
	private TextView tv_title = null;
	
	private boolean isVib				= true;
	private boolean isAuto				= false;
	private boolean isNickName			= true;
	
	//광고를 차단하지 않으면 true
	private boolean isAD				= true;
	
	private boolean isBgmSound			= true;
	private boolean isEffectSound		= true;
	private boolean isPreviewSound		= true;
	
	/**
	 * True only after the user picks an episode push option. This decides whether finish() writes
	 * a fresh timestamp.
	 */
	private boolean isChangeEpPush 		= false;
	private boolean isChangeSmsPush		= false;
	
	/**
	 * Current push state: 0, 1 or 2, matching the on, soff and off radio buttons.
	 */
	private int nEpPush = 0;
	private int nSmsPush = 0;
	
	/**
	 * Holds the previous push state so that choosing off shows the toast only when the state was
	 * not already 2.
	 */
	private int nSaveEpPush = 0;
	private int nSaveSmsPush = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_option);
		
		// The saved copy is loaded before the listeners are attached. Restoring state 2 then finds
		// nSaveEpPush already 2 and shows no toast.
		nSaveEpPush = nEpPush = UPreferences.getInt(this, getString(R.string.pref_option_ep_push));
		nSaveSmsPush = nSmsPush = UPreferences.getInt(this, getString(R.string.pref_option_sms_push));
		
		if(nEpPush == 2)
		{
			// An expired off state is reset to 0 in both the field and preferences, and its
			// timestamp is cleared, so the screen opens showing on.
			if(UUtil.getTimeLag(System.currentTimeMillis(), UPreferences.getLong(this, getString(R.string.pref_ep_push_time))) > 72)
			{
				nSaveEpPush = nEpPush = 0;
				UPreferences.setInt(this, getString(R.string.pref_option_ep_push), nEpPush);
				UPreferences.setLong(this, getString(R.string.pref_ep_push_time), 0);
			}
		}
		
		if(nSmsPush == 2)
		{
			if(UUtil.getTimeLag(System.currentTimeMillis(), UPreferences.getLong(this, getString(R.string.pref_sms_push_time))) > 72)
			{
				nSmsPush = nSaveSmsPush = 0;
				UPreferences.setInt(this, getString(R.string.pref_option_sms_push), nSmsPush);
				UPreferences.setLong(this, getString(R.string.pref_sms_push_time), 0);
			}
		}
		
		// Missing keys fall back to true, except auto, which falls back to false.
		isAD = UPreferences.getBoolean(this, getString(R.string.pref_ad_sms_on), true);
		isVib = UPreferences.getBoolean(this, getString(R.string.pref_option_vib), true);
		isAuto = UPreferences.getBoolean(this, getString(R.string.pref_option_auto), false);
		isNickName = UPreferences.getBoolean(this, getString(R.string.pref_option_nickname), true);
		isBgmSound = UPreferences.getBoolean(this, getString(R.string.pref_option_bg_sound), true);
		isEffectSound = UPreferences.getBoolean(this, getString(R.string.pref_option_effect_sound), true);
		isPreviewSound = UPreferences.getBoolean(this, getString(R.string.pref_option_preview_sound), true);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.popup_title, getString(R.string.option_title)));
		
		rg_ep_push = (RadioGroup) findViewById(R.id.rg_ep_push);
		rg_sms_push = (RadioGroup) findViewById(R.id.rg_sms_push);
		rg_ad = (RadioGroup) findViewById(R.id.rg_ad_setting);
		rg_vib = (RadioGroup) findViewById(R.id.rg_vib);
		rg_auto = (RadioGroup) findViewById(R.id.rg_auto);
		rg_nick = (RadioGroup) findViewById(R.id.rg_nickname);
		rg_bgm = (RadioGroup) findViewById(R.id.rg_bgm_sound);
		rg_effect = (RadioGroup) findViewById(R.id.rg_effect_sound);
		rg_preview = (RadioGroup) findViewById(R.id.rg_preview_sound);
		
		// Listeners are attached before the check() calls below. Each restore therefore goes
		// through onCheckedChanged and sets the fields to the values just loaded.
		rg_ep_push.setOnCheckedChangeListener(this);
		rg_sms_push.setOnCheckedChangeListener(this);
		rg_ad.setOnCheckedChangeListener(this);
		rg_vib.setOnCheckedChangeListener(this);
		rg_auto.setOnCheckedChangeListener(this);
		rg_nick.setOnCheckedChangeListener(this);
		rg_bgm.setOnCheckedChangeListener(this);
		rg_effect.setOnCheckedChangeListener(this);
		rg_preview.setOnCheckedChangeListener(this);
		
		// A stored value other than 0, 1 or 2 leaves the group unchecked.
		if(nEpPush == 0)
			rg_ep_push.check(R.id.rb_ep_push_on);
		else if(nEpPush == 1)
			rg_ep_push.check(R.id.rb_ep_push_soff);
		else if(nEpPush == 2)
			rg_ep_push.check(R.id.rb_ep_push_off);
		
		if(nSmsPush == 0)
			rg_sms_push.check(R.id.rb_sms_push_on);
		else if(nSmsPush == 1)
			rg_sms_push.check(R.id.rb_sms_push_soff);
		else if(nSmsPush == 2)
			rg_sms_push.check(R.id.rb_sms_push_off);
		
		if(isAD == true)
		{
			rg_ad.check(R.id.rb_ad_on);
		}
		else
		{
			rg_ad.check(R.id.rb_ad_off);
		}
		
		if(isBgmSound)
		{
			rg_bgm.check(R.id.rb_bgm_sound_on);
		}
		else
		{
			rg_bgm.check(R.id.rb_bgm_sound_off);
		}
		
		if(isEffectSound)
		{
			rg_effect.check(R.id.rb_effect_sound_on);
		}
		else
		{
			rg_effect.check(R.id.rb_effect_sound_off);
		}
		
		if(isPreviewSound)
		{
			rg_preview.check(R.id.rb_preview_sound_on);
		}
		else
		{
			rg_preview.check(R.id.rb_preview_sound_off);
		}
		
		if(isVib == true)
		{
			rg_vib.check(R.id.rb_vib_on);
		}
		else
		{
			rg_vib.check(R.id.rb_vib_off);
		}

		if(isAuto == true)
		{
			rg_auto.check(R.id.rb_auto_on);
		}
		else
		{
			rg_auto.check(R.id.rb_auto_off);
		}
		
		if(isNickName == true)
		{
			rg_nick.check(R.id.rb_nickname_on);
		}
		else
		{
			rg_nick.check(R.id.rb_nickname_off);
		}
		
		// The check() calls above set the change flags. Clearing them here means simply opening
		// and closing the screen keeps the original state-2 timestamp instead of restarting its
		// window.
		isChangeEpPush = false;
		isChangeSmsPush = false;
		
		// When the inherited check returns true, the screen closes right after setup.
		if(isCheckPremissions() == true)
		{
			finish();
		}
	}
	
	private void showToast(String strMsg)
	{    
		// Util.showCustomToast may return null, hence the guard before show().
		if(mToast != null)
			mToast.cancel();
		
	    mToast = Util.showCustomToast(this, strMsg, Toast.LENGTH_SHORT, false);
	    if(mToast != null)
	    	mToast.show();
	}
	
	@Override
	public void finish()
	{
		// Every option is saved on any close, whether from the FINISH button or the inherited
		// check in onCreate.
		super.finish();
		
		if(mToast != null)
			mToast.cancel();
		
		UPreferences.setInt(this, getString(R.string.pref_option_ep_push), nEpPush);
		UPreferences.setInt(this, getString(R.string.pref_option_sms_push), nSmsPush);
		UPreferences.setBoolean(this, getString(R.string.pref_ad_sms_on), isAD);
		
		UPreferences.setBoolean(this, getString(R.string.pref_option_vib), isVib);
		UPreferences.setBoolean(this, getString(R.string.pref_option_auto), isAuto);
		UPreferences.setBoolean(this, getString(R.string.pref_option_nickname), isNickName);
		UPreferences.setBoolean(this, getString(R.string.pref_option_bg_sound), isBgmSound);
		UPreferences.setBoolean(this, getString(R.string.pref_option_effect_sound), isEffectSound);
		UPreferences.setBoolean(this, getString(R.string.pref_option_preview_sound), isPreviewSound);
		
		// State 2 picked this visit gets now as its start time. State 2 carried over keeps its old
		// time. Any other state clears the time to 0.
		if(nEpPush == 2)
		{
			if(isChangeEpPush == true)
			{
				UPreferences.setLong(this, getString(R.string.pref_ep_push_time), System.currentTimeMillis());
			}
		}
		else
		{
			UPreferences.setLong(this, getString(R.string.pref_ep_push_time), 0);
		}
		
		if(nSmsPush == 2)
		{
			if(isChangeSmsPush == true)
			{
				UPreferences.setLong(this, getString(R.string.pref_sms_push_time), System.currentTimeMillis());
			}
		}
		else
		{
			UPreferences.setLong(this, getString(R.string.pref_sms_push_time), 0);
		}
		
		overridePendingTransition(0, R.anim.ani_popup_out);
	}
	
	public void onClicked(View v)
	{
		// Only a view tagged "FINISH" closes the screen. Any other tag is ignored.
		String strTag = (String) v.getTag();
		if(strTag != null)
		{
			if(strTag.equals("FINISH") == true)
			{
				finish();
			}
		}		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		// Radio button ids are unique across all groups, so the handler can branch on checkedId
		// alone without looking at the group.
		if(R.id.rb_vib_on == checkedId)
		{
			isVib = true;
		}
		else if(R.id.rb_vib_off == checkedId)
		{
			isVib = false;
		}
		else if(R.id.rb_auto_on == checkedId)	
		{
			isAuto = true;
		}
		else if(R.id.rb_auto_off == checkedId)	
		{
			isAuto = false;
		}
		else if(R.id.rb_bgm_sound_on == checkedId)
		{
			isBgmSound = true;
		}
		else if(R.id.rb_bgm_sound_off == checkedId)
		{
			isBgmSound = false;
		}
		else if(R.id.rb_ad_on == checkedId)
		{
			isAD = true;
		}
		else if(R.id.rb_ad_off == checkedId)
		{
			isAD = false;
		}
		else if(R.id.rb_effect_sound_on == checkedId)
		{
			isEffectSound = true;
		}
		else if(R.id.rb_effect_sound_off == checkedId)
		{
			isEffectSound = false;
		}
		else if(R.id.rb_preview_sound_on == checkedId)
		{
			isPreviewSound = true;
		}
		else if(R.id.rb_preview_sound_off == checkedId)
		{
			isPreviewSound = false;
		}
		else if(R.id.rb_nickname_on == checkedId)
		{
			isNickName = true;
		}
		else if(R.id.rb_nickname_off == checkedId)
		{
			isNickName = false;
		}
		else if(R.id.rb_ep_push_on == checkedId)
		{
			// Both the current and the previous state move together, so a later switch to off
			// compares against this choice.
			nSaveEpPush = nEpPush = 0;
			isChangeEpPush = true;
		}
		else if(R.id.rb_ep_push_soff == checkedId)
		{
			nSaveEpPush = nEpPush = 1;
			isChangeEpPush = true;
		}
		else if(R.id.rb_ep_push_off == checkedId)
		{
			// Example: moving from state 1 to off shows the toast once, and selecting off again
			// does not, because nSaveEpPush is already 2.
			if(nSaveEpPush != 2)
			{
				showToast(getString(R.string.toast_three_off));
			}
			nSaveEpPush = nEpPush = 2;
			isChangeEpPush = true;
		}
		else if(R.id.rb_sms_push_on == checkedId)
		{
			nSaveSmsPush = nSmsPush = 0;
			isChangeSmsPush = true;
		}
		else if(R.id.rb_sms_push_soff == checkedId)
		{
			nSaveSmsPush = nSmsPush = 1;
			isChangeSmsPush = true;
		}
		else if(R.id.rb_sms_push_off == checkedId)
		{
			// Same rule as episode push: the toast appears only when leaving a state other than 2.
			if(nSaveSmsPush != 2)
			{
				showToast(getString(R.string.toast_three_off));
			}
			nSaveSmsPush = nSmsPush = 2;
			isChangeSmsPush = true;
		}
	}
}
