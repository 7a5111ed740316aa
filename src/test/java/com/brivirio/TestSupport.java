package com.brivirio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirio.activity.LogoActivity;
import com.brivirio.activity.RemoteStartActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.StubServer;

/** Shared steps of the tests: a fresh stand-in server, the granted push permission, waiting for replies. */
public final class TestSupport {
    private TestSupport() {}

    /** Starts the stand-in server with fresh state and grants what the permission flow asks for. */
    public static Application start() {
        StubServer.ensureStarted();
        StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return app;
    }

    /** Idles the main looper until the condition holds (the HTTP replies come on real threads). */
    public static boolean waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        return false;
    }

    /** Lets pending replies arrive for a while, for checks that something did not happen. */
    public static void settle(long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen as its caller would, with the caller's intent. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next screen the app started, or null. */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The start as the host runs it: the launcher, then the main screen once init and the room list are in. */
    public static LogoActivity startMain(Application app) {
        UDefine.GENRE_LIST_DATA = null;
        UDefine.SMS_LIST_DATA = null;
        UDefine.AGREEMENT_ACTIVITY = false;
        launch(RemoteStartActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        LogoActivity logo = launch(LogoActivity.class, next());
        if (!waitFor(() -> UDefine.SMS_LIST_DATA != null)) throw new AssertionError("no init and room list");
        return logo;
    }

    /** The text of the latest toast (the app's custom toast view or a plain one), or null. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        TextView tv = t.getView() == null ? null : t.getView().findViewById(R.id.tv_custom_toast);
        return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
