/*
 * Drives the consent screen that the logo screen starts for a result, under Robolectric and
 * against the stub server. Each test starts the app, takes the logo activity's result request,
 * launches the agreement activity on that intent and clicks buttons found by their label. It then
 * checks toasts, the activity's result and the agreement flag the stub server records for this
 * device. The result is fed back to the logo activity to see what it starts or whether it
 * finishes. The @After hook calls TestSupport.stopMain after every test.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brivirio.TestSupport;
import com.brivirio.data.NoticeData;
import com.brivirio.secretlove.R;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    @After
    public void stopMain() { TestSupport.stopMain(); }

    /**
     * Depth-first search from v for the first TextView whose text equals text exactly, visiting
     * children in index order; returns null when nothing matches. Buttons and checkboxes extend
     * TextView, so their labels match too.
     */
    static View byText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View f = byText(((ViewGroup) v).getChildAt(k), text);
                if (f != null) return f;
            }
        return null;
    }

    private static void click(Activity a, String text) {
        // A label that matches no view gives a NullPointerException here, which fails the test;
        // after the click it settles for 100 ms before the caller asserts.
        byText(a.getWindow().getDecorView(), text).performClick();
        TestSupport.settle(100);
    }

    /**
     * Fetches this device's init reply from the stub server, keyed by the device UUID; the tests
     * look for the agreement flag, Y or N, in its JSON text.
     */
    private static String init(Application app) { return StubServer.get("/init_app?dvid=" + UUtil.getDevicesUUID(app)); }

    @Test
    public void agreedGoesOnToTheNoticesAndTheSexPrompt() {
        Application app = TestSupport.start();
        LogoActivity logo = TestSupport.startMain(app);
        ShadowActivity.IntentForResult request = shadowOf(logo).getNextStartedActivityForResult();
        assertEquals(1300, request.requestCode);
        AgreementActivity a = TestSupport.launch(AgreementActivity.class, request.intent);

        // Starting with no box ticked only shows a toast and leaves the screen open.
        click(a, "동의하고 시작");
        assertEquals("동의가 필요합니다.", TestSupport.toast());
        assertFalse(a.isFinishing());
        // The all box ticks both required boxes at once.
        a.findViewById(R.id.cb_all).performClick();
        assertTrue(((CheckBox) a.findViewById(R.id.cb_presonal)).isChecked() && ((CheckBox) a.findViewById(R.id.cb_service)).isChecked());
        click(a, "동의하고 시작");
        // waitFor polls until the screen finishes, then the result must be RESULT_OK and the
        // server must hold Y.
        assertTrue(TestSupport.waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(TestSupport.toast().contains("동의하셨습니다"));
        assertTrue(init(app).contains("\"agreement\":\"Y\""));

        while (TestSupport.next() != null) ;
        shadowOf(logo).receiveResult(request.intent, Activity.RESULT_OK, null);
        // Started in this order (next() gives the latest first): the notices, last one first, then the sex prompt.
        assertEquals(UserSexActivity.class.getName(), TestSupport.next().getComponent().getClassName());
        // Because next() returns the latest first, second is the newer notice intent and first is
        // the older one.
        Intent second = TestSupport.next(), first = TestSupport.next();
        String data = app.getString(R.string.extra_notice_data), background = app.getString(R.string.extra_notice_background);
        assertEquals(NoticeActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("2", ((NoticeData) first.getParcelableExtra(data)).strNID);
        assertTrue(first.getBooleanExtra(background, false));
        assertEquals("1", ((NoticeData) second.getParcelableExtra(data)).strNID);
        assertFalse(second.getBooleanExtra(background, false));
    }

    @Test
    public void cancelEndsTheApp() {
        Application app = TestSupport.start();
        LogoActivity logo = TestSupport.startMain(app);
        ShadowActivity.IntentForResult request = shadowOf(logo).getNextStartedActivityForResult();
        AgreementActivity a = TestSupport.launch(AgreementActivity.class, request.intent);
        // The exit label finishes with RESULT_CANCELED; fed back, that result finishes the logo
        // activity and the server records N.
        click(a, "종료");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        shadowOf(logo).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(logo.isFinishing());
        assertTrue(init(app).contains("\"agreement\":\"N\""));
    }

    @Test
    public void underFourteenWaitsForTheGuardianConsent() throws Exception {
        Application app = TestSupport.start();
        LogoActivity logo = TestSupport.startMain(app);
        Intent request = shadowOf(logo).getNextStartedActivityForResult().intent;
        AgreementActivity a = TestSupport.launch(AgreementActivity.class, request);
        // Ticking the under-fourteen box shows the guardian section.
        a.findViewById(R.id.cb_child).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_child).getVisibility());
        a.findViewById(R.id.cb_all).performClick();
        // With every box ticked but no guardian consent yet, the start is refused with a toast and
        // the screen stays open.
        click(a, "동의하고 시작");
        assertTrue(TestSupport.toast().startsWith("만 14미만"));
        assertFalse(a.isFinishing());
        while (TestSupport.next() != null) ;
        // The guardian button opens the web activity.
        click(a, "보호자 동의 및 본인인증");
        Intent web = TestSupport.next();
        assertEquals(WebFragmentActivity.class.getName(), web.getComponent().getClassName());

        // The guardian consents on the page the app opened (its form sends confirm=Y); back on this screen the server confirms it (57).
        WebFragmentActivity page = TestSupport.launch(WebFragmentActivity.class, web);
        String url = WebFragmentActivityTest.loadedUrl(page);
        assertTrue(url, url.startsWith(StubServer.BASE + "/love/agreement/init.php?app_code=bp_secret_love&device_enc="));
        assertTrue(WebFragmentActivityTest.fetch(url).contains("name=\"confirm\" value=\"Y\""));
        assertTrue(WebFragmentActivityTest.fetch(url + "&confirm=Y").contains("동의가 완료되었습니다"));
        // The page's FINISH control closes it; pausing and resuming the agreement screen lets it
        // recheck, after which the consent flag shows up in preferences.
        page.getWindow().getDecorView().findViewWithTag("FINISH").performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        assertTrue(TestSupport.waitFor(() -> UPreferences.getBoolean(app, app.getString(R.string.pref_agreement_child))));
        click(a, "동의하고 시작");
        assertTrue(TestSupport.waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // A later agreement screen keeps the consent it stored, whatever the server says now.
        StubServer.reset();
        AgreementActivity again = TestSupport.launch(AgreementActivity.class, request);
        TestSupport.settle(300);
        // The guardian button now only toasts that consent is done, from the flag stored earlier,
        // even though the server was reset.
        click(again, "보호자 동의 및 본인인증");
        assertEquals("보호자 동의 및 본인인증 완료.", TestSupport.toast());
    }
}
