/*
 * Robolectric tests of RemoteStartActivity as the entry point for the launcher, push notifications
 * and deep links. tapOf sends a push through MyFirebaseMessagingService and extracts the intent
 * its notification would open. The tests launch that intent and check which screen or broadcast
 * follows and that the touch shows up in the push record. The UDefine.SMS_ACTIVITY and
 * UDefine.LOGO_ACTIVITY flags select the route, and each test sets them back to false at the end.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brivirio.TestSupport;
import com.brivirio.secretlove.MyFirebaseMessagingService;
import com.brivirio.util.UDefine;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteStartActivityTest {

    @Test
    public void launcherIntentReachesLogoActivity() throws Exception {
        Application app = TestSupport.start();
        // The launcher entry of the manifest must be RemoteStartActivity, not LogoActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(RemoteStartActivity.class.getName(), launch.getComponent().getClassName());

        TestSupport.launch(RemoteStartActivity.class, launch);

        assertEquals(LogoActivity.class.getName(), TestSupport.next().getComponent().getClassName());
    }

    /** Sends the push through the FCM service and returns the intent its notification opens. */
    private static Intent tapOf(String json, int id) {
        Bundle b = new Bundle();
        // Lets the tests write the JSON with single quotes; each one becomes a double quote before
        // sending.
        b.putString("msg", json.replace('\'', '"'));
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(b));
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertTrue(TestSupport.waitFor(() -> shadowOf(nm).getNotification(id) != null));
        Notification n = shadowOf(nm).getNotification(id);
        // Cancelled so that a later tapOf waiting on the same id cannot be satisfied by this older
        // notification.
        nm.cancelAll();
        // The intent wrapped in the notification's PendingIntent, which the tests launch as if the
        // user had tapped it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static boolean logged(String entry) {
        // A pushRecord failure counts as "not logged yet", so waitFor keeps polling instead of the
        // test ending on the exception.
        return TestSupport.waitFor(() -> {
            try {
                // Matching the quoted entry requires the whole entry to match: "sms/7/push_touch"
                // does not match inside a longer entry.
                return TestSupport.pushRecord().contains("\"" + entry + "\"");
            } catch (Exception e) {
                return false;
            }
        });
    }

    // A chat push's notification: the touch is logged (74) and the chat room opens on the book;
    // while a chat screen is open it hears of the tap instead, a voice message with its flag.
    @Test
    public void chatNotificationTapOpensTheChat() throws Exception {
        Application app = TestSupport.start();
        // False means no chat screen is open, so the tap must start SmsFragmentActivity itself.
        UDefine.SMS_ACTIVITY = false;
        Intent tap = tapOf("{'type':'sms','push_index':'7','name':'지우','bid':'1'}", 7000001);
        RemoteStartActivity start = TestSupport.launch(RemoteStartActivity.class, tap);
        assertTrue(start.isFinishing());
        Intent chat = TestSupport.next();
        assertEquals(SmsFragmentActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(100, chat.getIntExtra("extra_activity_type", 0));
        assertEquals("1", chat.getStringExtra("extra_bookid"));
        assertEquals("지우", chat.getStringExtra("extra_cter_name"));
        // A chat opened from a push starts at chapter "0".
        assertEquals("0", chat.getStringExtra("extra_chapterid"));
        assertEquals(SmsFragmentActivity.SMS_CHATTING, chat.getStringExtra("extra_sms_type"));
        assertFalse(chat.getBooleanExtra("extra_sms_voice", false));
        assertTrue(logged("sms/7/push_touch"));

        // With a chat screen marked open, the voice push is delivered by broadcast instead of a
        // new activity.
        UDefine.SMS_ACTIVITY = true;
        tap = tapOf("{'type':'sms_voice','push_index':'8','name':'지우','bid':'1','ntitle':'보이스 도착','ntxt':'들어 보세요'}", 888);
        TestSupport.launch(RemoteStartActivity.class, tap);
        assertNull(TestSupport.next());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, because earlier broadcasts from the app remain in
        // the shadow's list.
        Intent heard = sent.get(sent.size() - 1);
        assertEquals("action_sms_receive", heard.getAction());
        assertEquals("1", heard.getStringExtra("extra_bookid"));
        assertTrue(heard.getBooleanExtra("extra_sms_voice", false));
        assertTrue(logged("sms_voice/8/push_touch"));
        UDefine.SMS_ACTIVITY = false;
    }

    // An episode push's notification: with the app closed, LogoActivity starts and opens the book
    // after its start; with the main screen up, the book opens at once. A deep link's query names
    // the book and type; one without a type (or a push without one) lands on LogoActivity.
    @Test
    public void episodeTapAndDeepLinkOpenTheBook() throws Exception {
        Application app = TestSupport.start();
        // With the app marked closed, the tap must go through LogoActivity, carrying the book id
        // along.
        UDefine.LOGO_ACTIVITY = false;
        Intent tap = tapOf("{'type':'episode','push_index':'21','ntitle':'새 에피소드','ntxt':'3화','link':'booklink://1'}", 8000001);
        TestSupport.launch(RemoteStartActivity.class, tap);
        Intent logo = TestSupport.next();
        assertEquals(LogoActivity.class.getName(), logo.getComponent().getClassName());
        assertEquals("1", logo.getStringExtra("extra_bookid"));
        assertTrue(logged("episode/21/push_touch"));
        TestSupport.launch(LogoActivity.class, logo);
        Intent book = null;
        // Polls for up to 8 seconds, settling 50 ms per round, and drains every queued intent,
        // skipping those without a component, until BookDetailActivity appears after the start
        // sequence.
        for (long end = System.currentTimeMillis() + 8000; book == null && System.currentTimeMillis() < end; ) {
            TestSupport.settle(50);
            for (Intent i; (i = TestSupport.next()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(BookDetailActivity.class.getName())) book = i;
        }
        assertEquals("1", book.getStringExtra("extra_bookid"));

        // With the main screen marked up, the deep link opens the book directly.
        UDefine.LOGO_ACTIVITY = true;
        Intent link = new Intent(app, RemoteStartActivity.class).setData(Uri.parse("https://example.com/start?extra_bookid=2&extra_push_type=episode"));
        // The deep link carries push id "0"; the final check confirms no touch was recorded for
        // it.
        link.putExtra("extra_push_id", "0");
        TestSupport.launch(RemoteStartActivity.class, link);
        book = TestSupport.next();
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("2", book.getStringExtra("extra_bookid"));
        assertTrue((book.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        // Reuses the episode tap intent with a query that has a book id but no type, so it must
        // fall back to LogoActivity without a book id.
        tap.setData(Uri.parse("https://example.com/start?extra_bookid=2"));
        TestSupport.launch(RemoteStartActivity.class, tap);
        logo = TestSupport.next();
        assertEquals(LogoActivity.class.getName(), logo.getComponent().getClassName());
        assertNull(logo.getStringExtra("extra_bookid"));
        TestSupport.settle(300);
        assertFalse(TestSupport.pushRecord().contains("/0/push_touch"));
        UDefine.LOGO_ACTIVITY = false;
    }
}
