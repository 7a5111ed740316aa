/*
 * Robolectric tests of the GCM path, from the broadcast GCM sends to the effects GCMIntentService
 * has. deliver() sends the intent to the app's own receivers, takes the service start the receiver
 * recorded, and runs GCMIntentService through Robolectric's service controller, because a started
 * service is only recorded and never run. message() wraps a JSON body in a RECEIVE intent. The
 * tests then check stored preferences, the push record the server keeps, the posted notifications
 * and their tap intents, and the screens the service starts.
 */
package com.brivirio.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.brivirio.TestSupport;
import com.brivirio.activity.DownloadActivity;
import com.brivirio.activity.RemoteStartActivity;
import com.brivirio.secretlove.R;
import com.jijon.util.UPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    /**
     * Set at the start of each test by TestSupport.start().
     */
    private Application app;

    /** GCM delivers the intent to the app's receiver, which hands it to GCMIntentService. */
    private void deliver(Intent gcm) {
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(gcm.setPackage(app.getPackageName()));
        // Gives the receiver time to run before its service start is read; if none was recorded,
        // service is null and the next line throws.
        TestSupport.settle(50);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        // create() runs before startCommand, so the service sees onCreate first; the flags are 0
        // and the start id is 1.
        Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
    }

    private void message(String json) {
        // Every single quote turns into a double quote, so test JSON needs no escaping, but no
        // value here may contain an apostrophe.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", json.replace('\'', '"')));
    }

    private Notification shown(NotificationManager nm, int id) {
        // The waitFor result is ignored, so on timeout this returns null and the caller's first
        // use of it fails.
        TestSupport.waitFor(() -> shadowOf(nm).getNotification(id) != null);
        return shadowOf(nm).getNotification(id);
    }

    private Intent nextScreen() {
        // A one-slot array lets the lambda keep the intent it polled, because a captured local
        // cannot be reassigned.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = TestSupport.next()) != null);
        return next[0];
    }

    // Registration keeps the id and sends it to the server (push id 5).
    @Test
    public void registrationSendsThePushId() throws Exception {
        app = TestSupport.start();
        // The id is first stored under pref_register_id, then appears in the server's push record
        // as push_id.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-reg-1"));
        assertTrue(TestSupport.waitFor(() -> UPreferences.getString(app, app.getString(R.string.pref_register_id)).equals("gcm-reg-1")));
        assertTrue(TestSupport.waitFor(() -> record().contains("\"push_id\":\"gcm-reg-1\"")));
    }

    // Messages: a chat message reaches the chat screens, notifies (opening RemoteStartActivity on
    // the chat) and shows the new-message popup; a call opens the call popup; an episode notifies
    // on the book; a muted chat push is held back.
    @Test
    public void messagesNotifyAndOpenTheirPopups() throws Exception {
        app = TestSupport.start();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The image URL points at a cover the server serves, which becomes the notification's
        // large icon.
        message("{'type':'sms','name':'지우','bid':'1','image':'" + StubServer.BASE + "/files/cover/1'}");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is checked; it must be the chat screens' action_sms_add.
        assertTrue(TestSupport.waitFor(() -> sent.get(sent.size() - 1).getAction().equals("action_sms_add")));
        // The expected ids add the book id to a base per type: 7000001 for a chat of book 1,
        // 8000002 for an episode of book 2.
        Notification n = shown(nm, 7000001);
        assertEquals("지우: 새 문자가 왔습니다.", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue(n.extras.containsKey(Notification.EXTRA_LARGE_ICON));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(RemoteStartActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("sms", tap.getStringExtra("extra_push_type"));
        assertEquals("1", tap.getStringExtra("extra_bookid"));
        assertEquals("지우", tap.getStringExtra("extra_cter_name"));
        Intent popup = nextScreen();
        assertEquals(DownloadActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(100, popup.getIntExtra("extra_activity_type", 0));
        assertEquals("1", popup.getStringExtra("extra_bookid"));

        message("{'type':'tel','name':'지우','bid':'1','sound':'" + StubServer.BASE + "/files/res/1/call.mp3'}");
        Intent call = nextScreen();
        assertEquals(500, call.getIntExtra("extra_activity_type", 0));
        assertEquals(StubServer.BASE + "/files/res/1/call.mp3", call.getStringExtra("extra_sound_url"));

        message("{'type':'episode','ntitle':'새 에피소드','ntxt':'3화','link':'booklink://2'}");
        tap = shadowOf(shown(nm, 8000002).contentIntent).getSavedIntent();
        assertEquals("episode", tap.getStringExtra("extra_push_type"));
        assertEquals("2", tap.getStringExtra("extra_bookid"));

        nm.cancelAll();
        // Setting option 2 with the time set to now starts the hold-back window at once, so the
        // chat push below must give neither a notification nor a screen.
        UPreferences.setInt(app, app.getString(R.string.pref_option_sms_push), 2);
        UPreferences.setLong(app, app.getString(R.string.pref_sms_push_time), System.currentTimeMillis());
        message("{'type':'sms','name':'도윤','bid':'2'}");
        // A fixed wait, not a poll, because the test asserts that nothing appears.
        TestSupport.settle(400);
        assertEquals(0, shadowOf(nm).size());
        assertNull(TestSupport.next());
    }

    /**
     * Returns an empty string when the read throws, so a poll on it keeps trying instead of
     * failing at once.
     */
    private static String record() {
        try {
            return TestSupport.pushRecord();
        } catch (Exception e) {
            return "";
        }
    }
}
