package com.brivirio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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

    /** Posts form pairs (k, v, ...) to a stand-in server path, as the app would, to set up a test's state; returns the reply text. */
    public static String post(String path, String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2)
            b.append(b.length() > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) { out.write(b.toString().getBytes(StandardCharsets.UTF_8)); }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The text of the latest toast (the app's custom toast view or a plain one), or null. */
    public static String toast() {
        if (ShadowToast.getLatestToast() == null) return null;
        TextView custom = ShadowToast.getLatestToast().getView() == null ? null
                : ShadowToast.getLatestToast().getView().findViewById(com.brivirio.secretlove.R.id.tv_custom_toast);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
