package com.brivirio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.activity.LogoActivity;
import com.brivirio.activity.RemoteStartActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.jijon.util.UUtil;

import server.StubServer;

/** Shared steps of the tests: a fresh stand-in server, the granted push permission, waiting for replies. */
public final class TestSupport {
    private TestSupport() {}

    /** The main screens startMain started, for stopMain. */
    private static final List<ActivityController<LogoActivity>> MAIN = new ArrayList<>();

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

    /** The server's push record of this device: {"push_id": ..., "log": ["type/push_index/log_type", ...]}. */
    public static String pushRecord() throws Exception {
        String dvid = UUtil.getDevicesUUID(RuntimeEnvironment.getApplication());
        try (InputStream in = new URL(StubServer.BASE + "/_push?dvid=" + dvid).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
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
        ActivityController<LogoActivity> c = Robolectric.buildActivity(LogoActivity.class, next()).setup();
        MAIN.add(c);
        if (!waitFor(() -> UDefine.SMS_LIST_DATA != null)) throw new AssertionError("no init and room list");
        return c.get();
    }

    /** Pauses the main screens startMain started, which ends their 100 ms heartbeat; for a test's end. */
    public static void stopMain() {
        for (ActivityController<LogoActivity> c : MAIN) c.pause();
        MAIN.clear();
    }

    /** The texts of the toasts shown so far (Util's custom toasts; null for others), oldest first. */
    public static List<String> toasts() {
        List<String> l = new ArrayList<>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            TextView v = t.getView() != null ? t.getView().findViewById(R.id.tv_custom_toast) : null;
            l.add(v != null ? v.getText().toString() : null);
        }
        return l;
    }

    /** The text of the latest toast, or null. */
    public static String toast() {
        List<String> l = toasts();
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** The view of a RecyclerView's row, after laying the list out. */
    public static View item(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 4000, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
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
}
