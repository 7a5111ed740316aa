/*
 * Robolectric tests of WebFragmentActivity, covering the menu pages LogoActivity opens in it and
 * its auth mode. start() brings up the app and LogoActivity and waits for the encrypted device id,
 * so each test can drive the popup from a known state. Each test then reads the URL its WebView
 * last loaded and fetches that same URL from StubServer over HTTP to check what the server serves
 * there. The auth test keeps the ActivityController so it can pause and resume the activity, which
 * is when the activity checks again whether the auth is done.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brivirio.TestSupport;
import com.brivirio.secretlove.R;
import com.jijon.util.UPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.StubServer;

/** The in-app web popup (WebFragmentActivity with FragmentWebViewer) and its auth mode (task 55). */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentActivityTest {
    /**
     * Set by start(), which both tests call first; the preference reads need it.
     */
    private Application app;

    @Test
    public void menuPagesOpenOnTheServerForThisDevice() throws Exception {
        LogoActivity logo = start();
        String enc = UPreferences.getString(app, app.getString(R.string.pref_deviceid_enc));
        // Each row holds the tag of the button to click, the path the loaded URL must follow
        // StubServer.BASE with, and the title the served page must carry; for example, tag CS must
        // load BASE + "/cs?device_enc=" and end with device_enc=<enc>.
        String[][] pages = {{"CS", "/cs?device_enc=", "고객센터"}, {"TERMSOFUSE", "/love/privacy/sl_privacy.php?appname=", "이용약관"},
                {"POLICY", "/love/privacy/personal_policy.php?appname=", "개인정보 처리방침"}};
        for (String[] page : pages) {
            logo.getWindow().getDecorView().findViewWithTag(page[0]).performClick();
            // The click only records the intent, so the test launches the activity itself from
            // that intent.
            Intent intent = TestSupport.next();
            assertEquals(WebFragmentActivity.class.getName(), intent.getComponent().getClassName());
            WebFragmentActivity web = TestSupport.launch(WebFragmentActivity.class, intent);
            String url = loadedUrl(web);
            // Even the two pages whose path ends in appname= must end with the device_enc
            // parameter, so the app name sits between them.
            assertTrue(url, url.startsWith(StubServer.BASE + page[1]) && url.endsWith("device_enc=" + enc));
            assertTrue(fetch(url).contains("<title>" + page[2] + "</title>"));
            // The close button of a menu page sets no result, which leaves RESULT_CANCELED.
            web.getWindow().getDecorView().findViewWithTag("FINISH").performClick();
            assertTrue(web.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
        }
    }

    @Test
    public void authModeClosesOkOnceMemberInfoReportsTheAuth() throws Exception {
        start();
        // As ViewerActivity opens it for an adult book (request 1100).
        Intent intent = new Intent(app, WebFragmentActivity.class)
                .putExtra(app.getString(R.string.extra_start_url), app.getString(R.string.url_auth) + "?bid=1")
                .putExtra(app.getString(R.string.extra_auth_activity), true);
        // A controller rather than TestSupport.launch, so the pause and resume below can be driven
        // by hand.
        ActivityController<WebFragmentActivity> controller = Robolectric.buildActivity(WebFragmentActivity.class, intent).setup();
        WebFragmentActivity web = controller.get();
        String url = loadedUrl(web);
        // With nothing confirmed yet, half a second after setup the popup is still open.
        TestSupport.settle(500);
        assertFalse(web.isFinishing());

        // Leaving for the identity check and coming back re-asks: still not authorised.
        controller.pause().resume();
        TestSupport.settle(500);
        assertFalse(web.isFinishing());

        // The page's confirm form, then the return to the app.
        String page = fetch(url);
        assertTrue(page.contains("name=\"confirm\" value=\"Y\""));
        // Sending confirm=Y to the same URL completes the auth on the server, and the reply
        // carries the completion text.
        assertTrue(fetch(url + "&confirm=Y").contains("완료"));
        controller.pause().resume();
        // The finish follows the resume asynchronously, so it is polled rather than asserted at
        // once.
        assertTrue(TestSupport.waitFor(web::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
    }

    /**
     * Consumes the one intent LogoActivity starts after startup, so the next TestSupport.next() in
     * a test returns the menu click's intent.
     */
    private LogoActivity start() {
        app = TestSupport.start();
        LogoActivity logo = TestSupport.launch(LogoActivity.class, new Intent(app, LogoActivity.class));
        // The menu URLs are compared against this stored id, so it must be non-empty before any
        // click.
        assertTrue(TestSupport.waitFor(() -> !UPreferences.getString(app, app.getString(R.string.pref_deviceid_enc)).isEmpty()));
        TestSupport.next();
        return logo;
    }

    static String loadedUrl(WebFragmentActivity web) {
        // The WebView is the first child of lay_content; its shadow records the last loadUrl and
        // fetches nothing.
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.lay_content)).getChildAt(0);
        return shadowOf(view).getLastLoadedUrl();
    }

    /**
     * Returns the whole response body as UTF-8 text; an HTTP error status makes openStream throw,
     * which fails the test.
     */
    static String fetch(String url) throws Exception {
        // Like a browser, non-ASCII characters (the app name) go percent-encoded.
        try (InputStream in = new URL(new URI(url).toASCIIString()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
