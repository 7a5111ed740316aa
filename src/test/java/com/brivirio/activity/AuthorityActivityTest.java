/*
 * Runs the logo start with notification permission denied, so the start launches the permission
 * notice screen for a result, then follows both ways out. The granted path passes the notice's
 * result intent back, answers the system request and waits for init to store the encrypted device
 * id. The other path checks that cancelling the notice, or denying the permission, finishes the
 * logo activity. app is set by startWithoutPermission and read by each test afterwards, so that
 * helper must run first.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.brivirio.TestSupport;
import com.brivirio.secretlove.R;
import com.jijon.util.UPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The permission notice inside GoogleAnalyticsActivity's permission flow, as the start meets it. */
@RunWith(RobolectricTestRunner.class)
public class AuthorityActivityTest {
    /**
     * Set by startWithoutPermission; null before it runs.
     */
    private Application app;

    @Test
    public void noticeThenGrantContinuesTheStart() {
        LogoActivity logo = startWithoutPermission();
        ShadowActivity.IntentForResult notice = notice(logo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // While the notice is pending the logo image stays hidden.
        assertTrue(logo.findViewById(R.id.iv_logo).getVisibility() != View.VISIBLE);
        AuthorityActivity authority = TestSupport.launch(AuthorityActivity.class, notice.intent);
        ((CheckBox) authority.findViewById(R.id.cb_address)).setChecked(true);
        click(authority, "다음");
        assertEquals(Activity.RESULT_OK, shadowOf(authority).getResultCode());
        // The notice's own result intent is passed on, carrying the ticked box.
        shadowOf(logo).receiveResult(notice.intent, Activity.RESULT_OK, shadowOf(authority).getResultIntent());

        // The system request asks for the notifications and, for the ticked address box, the accounts.
        ShadowActivity.PermissionsRequest request = shadowOf(logo).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.GET_ACCOUNTS),
                Arrays.asList(request.requestedPermissions));
        // Granting on the shadow application as well makes later permission checks agree with the
        // results handed to onRequestPermissionsResult.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        logo.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The start goes on: the title shows and init runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, logo.findViewById(R.id.iv_logo).getVisibility());
        assertTrue(TestSupport.waitFor(() -> !UPreferences.getString(app, app.getString(R.string.pref_deviceid_enc)).isEmpty()));
        assertFalse(logo.isFinishing());
    }

    @Test
    public void exitOrDenialEndsTheApp() {
        LogoActivity logo = startWithoutPermission();
        ShadowActivity.IntentForResult notice = notice(logo);
        AuthorityActivity authority = TestSupport.launch(AuthorityActivity.class, notice.intent);
        click(authority, "종료");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(authority).getResultCode());
        shadowOf(logo).receiveResult(notice.intent, Activity.RESULT_CANCELED, null);
        assertTrue(logo.isFinishing());

        // A fresh logo activity repeats the start; this time the notice returns OK with an empty
        // intent, so only notifications are requested.
        logo = TestSupport.launch(LogoActivity.class, new Intent(app, LogoActivity.class));
        notice = notice(logo);
        shadowOf(logo).receiveResult(notice.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.PermissionsRequest request = shadowOf(logo).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(request.requestedPermissions));
        // Denying that single permission finishes the logo activity.
        logo.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(logo.isFinishing());
    }

    private LogoActivity startWithoutPermission() {
        app = TestSupport.start();
        // Denied before launch, so the start has to ask for the permission.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return TestSupport.launch(LogoActivity.class, new Intent(app, LogoActivity.class));
    }

    /** The notice the permission flow started (the init reply may start the agreement beside it). */
    private static ShadowActivity.IntentForResult notice(LogoActivity logo) {
        // Pops started-for-result intents until one targets AuthorityActivity, discarding the
        // rest; an empty queue fails with an AssertionError.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(logo).getNextStartedActivityForResult()) != null; )
            if (next.intent.getComponent().getClassName().equals(AuthorityActivity.class.getName())) return next;
        throw new AssertionError("no permission notice");
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the label, ignoring case, not only equal
        // text.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match in traversal order is clicked; no match throws
        // IndexOutOfBoundsException.
        found.get(0).performClick();
    }
}
