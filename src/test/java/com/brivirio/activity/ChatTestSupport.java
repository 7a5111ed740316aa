package com.brivirio.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.brivirio.secretlove.R;
import com.brivirio.util.db.DatabaseManager;
import com.jijon.util.UUtil;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StubServer;

/** Steps the chat, call, voice and popup tests share: sounds played, the clock, server fixtures, UDialog buttons. */
final class ChatTestSupport {
    private ChatTestSupport() {}

    /**
     * Robolectric gives each test a new data folder, but the app's shared database handle and
     * FileProvider's roots still point at the last test's: close the one, forget the other.
     */
    static void freshDataFolder(Context ctx) {
        new DatabaseManager(ctx).destroy();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Lets ms of the main looper's clock pass (delayed posts run), with real time for replies on other threads. */
    static void pass(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        }
    }

    /**
     * Lets every player prepare (ms long, a looped sound endless) and records each source set, in order: a URL or path,
     * or "asset:<name>" for the app's assets.
     */
    static List<String> recordSounds(Context ctx, int ms) {
        List<String> played = new ArrayList<>();
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            String src = ReflectionHelpers.getField(ds, "dataSource");
            try {
                for (String name : ctx.getAssets().list(""))
                    if (name.endsWith(".mp3") && src.equals("fd@" + ctx.getAssets().openFd(name).getStartOffset())) src = "asset:" + name;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            played.add(src);
            // Robolectric's player starts a second event chain at each loop (its messages double): what the app loops never ends here.
            boolean looped = src.equals("asset:silent.mp3") || src.equals("asset:wait.mp3") || src.startsWith("content://settings/");
            return new ShadowMediaPlayer.MediaInfo(looped ? 3_600_000 : ms, 0);
        });
        return played;
    }

    /** What the device did elsewhere (read a chapter, clicked other ads, sent chats): a form POST to the stand-in server. */
    static String post(Context ctx, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE + path).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("dvid=" + UUtil.getDevicesUUID(ctx) + "&" + form).getBytes(StandardCharsets.UTF_8));
            if (c.getResponseCode() != 200) throw new IllegalStateException(path + " " + c.getResponseCode());
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dialog on screen, or null. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The text of the shown UDialog. */
    static String dialogText() {
        return ((TextView) dialog().findViewById(R.id.udialog_tv_content_text)).getText().toString();
    }

    /** Clicks a button of the shown UDialog: udialog_lay_yes (1), _no (2) or _ok (3). */
    static void press(int id) {
        View v = dialog().findViewById(id);
        v.performClick();
    }
}
