/*
 * Checks the attendance popup in its daily and ad-point forms against the stub server's seed data.
 * The popup type goes in the extra_attend_type extra: the daily form is reached from the logo
 * screen's attend icon, while types 0, 1 and 2 are also launched directly. Reward digits are read
 * back as the drawable resource each digit ImageView was built from.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.brivirio.TestSupport;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.jijon.util.UUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AttendPopupActivityTest {

    @After
    public void stopMain() { TestSupport.stopMain(); }

    private static int digit(AttendPopupActivity a, int id) {
        // Reads the resource id that Robolectric recorded when the ImageView's drawable was
        // created.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Intent popup(Application app, int type) {
        return new Intent(app, AttendPopupActivity.class).putExtra(app.getString(R.string.extra_attend_type), type);
    }

    @Test
    public void dailyAttendanceSpinsToTheRewardOncePerDay() {
        Application app = TestSupport.start();
        LogoActivity logo = TestSupport.startMain(app);
        while (TestSupport.next() != null) ;
        // The attend icon on the logo screen starts the popup; it is then launched on that intent.
        logo.findViewById(R.id.iv_icon_attend).performClick();
        AttendPopupActivity a = TestSupport.launch(AttendPopupActivity.class, TestSupport.next());
        View close = a.findViewById(R.id.iv_close);
        assertTrue(TestSupport.waitFor(() -> close.getVisibility() == View.VISIBLE));
        // Day one of the seed's table: one coin and one lips, added to the balances.
        assertEquals(R.drawable.attend_1, digit(a, R.id.iv_attend_coin_num_0));
        assertEquals(R.drawable.attend_1, digit(a, R.id.iv_attend_lips_num_0));
        // Each balance ends one above where it started, the coin total at 101 and the lips total
        // at 31.
        assertEquals(101, UDefine.USER_COIN + UDefine.USER_FREE_COIN);
        assertEquals(31, UDefine.USER_LIPS + UDefine.USER_FREE_LIPS);
        close.performClick();
        assertTrue(a.isFinishing());

        // A second daily popup finishes at once with the network error toast.
        AttendPopupActivity again = TestSupport.launch(AttendPopupActivity.class, popup(app, 0));
        assertTrue(TestSupport.waitFor(again::isFinishing));
        assertEquals(app.getString(R.string.toast_network_error), TestSupport.toast());
    }

    @Test
    public void adAttendanceNeedsAFullAdPointBar() {
        Application app = TestSupport.start();
        String dvid = UUtil.getDevicesUUID(app);
        // With no ad points yet, type 1 finishes at once with the same toast.
        AttendPopupActivity shortOf = TestSupport.launch(AttendPopupActivity.class, popup(app, 1));
        assertTrue(TestSupport.waitFor(shortOf::isFinishing));
        assertEquals(app.getString(R.string.toast_network_error), TestSupport.toast());

        // Five registered ad messages fill this device's ad point bar.
        for (int k = 0; k < 5; k++) StubServer.get("/reg_ad_sms?ad_on=Y&ad_headline=ad" + k + "&dvid=" + dvid);
        AttendPopupActivity a = TestSupport.launch(AttendPopupActivity.class, popup(app, 2));
        View close = a.findViewById(R.id.iv_close);
        assertTrue(TestSupport.waitFor(() -> close.getVisibility() == View.VISIBLE));
        assertEquals(R.drawable.attend_5, digit(a, R.id.iv_attend_lips_num_0));
        // The reward uses up the points: the server reports zero afterwards.
        assertTrue(StubServer.get("/ad_point?dvid=" + dvid).contains("\"ad_point\":0"));
    }
}
