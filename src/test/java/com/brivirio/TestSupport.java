package com.brivirio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
}
