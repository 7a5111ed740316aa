package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivirio.TestSupport;
import com.brivirio.secretlove.R;
import com.brivirio.util.UAdDefine;
import com.brivirio.util.UDefine;
import com.jijon.util.UPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rewarded-video "surprise event" on LogoActivity's main screen (task 67). */
@RunWith(RobolectricTestRunner.class)
public class AdVideoEventTest {

    @Test
    public void firstVideoRewardsThenTooSoonStartsCooldownThatSurvivesRestart() {
        Application app = TestSupport.start();
        LogoActivity logo = TestSupport.launch(LogoActivity.class, new Intent(app, LogoActivity.class));
        View button = logo.findViewById(R.id.lay_ad_link), icon = logo.findViewById(R.id.iv_icon_ad);
        TextView label = logo.findViewById(R.id.tv_ad);
        assertTrue(TestSupport.waitFor(() -> button.getVisibility() == View.VISIBLE && icon.isEnabled()));
        int coin = UDefine.USER_FREE_COIN, lips = UDefine.USER_FREE_LIPS;

        // The first video of the day goes through the explanation; its second button shows the ad.
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.udialog_tv_content_text)).getText().toString().contains("코인 2개 문자 1개"));
        dialog.findViewById(R.id.udialog_lay_no).performClick();
        assertTrue(TestSupport.waitFor(() -> UAdDefine.AD_VIDEO_MY_COUNT == 1));
        assertEquals(coin + 2, UDefine.USER_FREE_COIN);
        assertEquals(lips + 1, UDefine.USER_FREE_LIPS);
        assertEquals("깜짝이벤트", label.getText().toString());

        // Another video right away earns nothing: the button counts down the server's delay.
        assertTrue(TestSupport.waitFor(icon::isEnabled));
        button.performClick();
        assertTrue(TestSupport.waitFor(() -> label.getText().toString().matches("00:([12][0-9]|30)")));
        assertFalse(icon.isEnabled());
        assertEquals(coin + 2, UDefine.USER_FREE_COIN);
        long end = UPreferences.getLong(app, app.getString(R.string.pref_ad_video_time));
        assertTrue(end > System.currentTimeMillis() + 20000);

        // A new start resumes the countdown from the stored end time, and a loaded ad stays locked.
        LogoActivity again = TestSupport.launch(LogoActivity.class, new Intent(app, LogoActivity.class));
        TextView label2 = again.findViewById(R.id.tv_ad);
        assertTrue(TestSupport.waitFor(() -> label2.getText().toString().matches("00:[0-3][0-9]")));
        TestSupport.settle(500);
        assertFalse(again.findViewById(R.id.iv_icon_ad).isEnabled());
    }
}
