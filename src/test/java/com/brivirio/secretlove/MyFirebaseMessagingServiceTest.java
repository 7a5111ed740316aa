package com.brivirio.secretlove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.brivirio.TestSupport;
import com.brivirio.activity.BookDetailActivity;
import com.brivirio.activity.DownloadActivity;
import com.brivirio.activity.LogoActivity;
import com.brivirio.activity.RemoteStartActivity;
import com.brivirio.data.SmsData;
import com.brivirio.util.UDefine;
import com.brivirio.util.db.DatabaseManager;
import com.google.firebase.messaging.RemoteMessage;
import com.jijon.util.UPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private Application app;
    private MyFirebaseMessagingService service;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = TestSupport.start();
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        nm = app.getSystemService(NotificationManager.class);
        UDefine.SMS_BOOK_ID = "";
    }

    private void push(String json) {
        Bundle b = new Bundle();
        b.putString("msg", json.replace('\'', '"'));
        service.onMessageReceived(new RemoteMessage(b));
    }

    private Notification shown(int id) {
        TestSupport.waitFor(() -> shadowOf(nm).getNotification(id) != null);
        return shadowOf(nm).getNotification(id);
    }

    private static String text(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }

    private Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private int roomState(String bid) {
        return UPreferences.getInt(app, app.getString(R.string.pref_option_sms_room) + bid);
    }

    private String lastBroadcastBook() {
        List<Intent> l = shadowOf(app).getBroadcastIntents();
        Intent last = l.get(l.size() - 1);
        assertEquals(app.getString(R.string.action_sms_add), last.getAction());
        return last.getStringExtra(app.getString(R.string.extra_bookid));
    }

    // A chat message: the chat screens hear of it, and the notification waits for the server to
    // confirm that the room exists (room check 63); it opens the chat through RemoteStartActivity.
    @Test
    public void smsPushShowsTheNotificationOnceTheServerConfirmsTheRoom() throws Exception {
        push("{'type':'sms','push_index':'7','name':'지우','bid':'1','image':''}");
        assertEquals("1", lastBroadcastBook());
        Notification n = shown(7000001);
        assertEquals("새 문자", text(n, Notification.EXTRA_TITLE));
        assertEquals("지우: 새 문자가 왔습니다.", text(n, Notification.EXTRA_TEXT));
        assertEquals("SECRET_SMS", n.getChannelId());
        Intent i = tap(n);
        assertEquals(RemoteStartActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("7", i.getStringExtra("extra_push_id"));
        assertEquals("sms", i.getStringExtra("extra_push_type"));
        assertEquals("1", i.getStringExtra("extra_bookid"));
        assertEquals("지우", i.getStringExtra("extra_cter_name"));
        assertEquals(-1, roomState("1"));
        assertTrue(TestSupport.waitFor(() -> pushRecord().contains("\"sms/7/\"")));
    }

    // A book with no room on the server gets no notification; the check is repeated only on every
    // fourth push after a failure; messages kept in the local chat log prove the room. An open chat
    // of the same book takes the message without one.
    @Test
    public void smsPushRulesForUnknownRoomsAndTheOpenChat() throws Exception {
        String sms5 = "{'type':'sms','push_index':'8','name':'도윤','bid':'5'}";
        push(sms5);
        assertTrue(TestSupport.waitFor(() -> roomState("5") == 1));
        push(sms5);
        push(sms5);
        TestSupport.settle(300);
        assertEquals(3, roomState("5"));
        push(sms5);
        assertTrue(TestSupport.waitFor(() -> roomState("5") == 1));
        assertNull(shadowOf(nm).getNotification(7000005));
        SmsData kept = new SmsData();
        kept.serverIndex = 3;
        kept.strText = "hi";
        new DatabaseManager(app).smsInsert(kept, "5");
        push(sms5);
        shown(7000005);
        assertEquals(-1, roomState("5"));
        nm.cancelAll();

        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top("com.brivirio.activity.SmsFragmentActivity")));
        UDefine.SMS_BOOK_ID = "1";
        push("{'type':'sms','push_index':'9','name':'지우','bid':'1'}");
        assertEquals("1", lastBroadcastBook());
        TestSupport.settle(500);
        assertEquals(0, shadowOf(nm).size());
        assertFalse(pushRecord().contains("sms/9"));
    }

    private ActivityManager.RunningTaskInfo top(String cls) {
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        t.topActivity = new ComponentName(app.getPackageName(), cls);
        return t;
    }

    // A voice message: the chat screens hear of it and the notification carries its own texts.
    @Test
    public void smsVoicePushNotifiesWithItsOwnTexts() throws Exception {
        push("{'type':'sms_voice','push_index':'11','name':'지우','bid':'1','ntitle':'보이스 도착','ntxt':'지우의 목소리가 왔어요','nstxt':'요약'}");
        assertEquals("1", lastBroadcastBook());
        Notification n = shown(888);
        assertEquals("보이스 도착", text(n, Notification.EXTRA_TITLE));
        assertEquals("SECRET_VOICE", n.getChannelId());
        assertEquals("요약", text(n, Notification.EXTRA_SUMMARY_TEXT));
        assertEquals("sms_voice", tap(n).getStringExtra("extra_push_type"));
        assertTrue(TestSupport.waitFor(() -> pushRecord().contains("\"sms_voice/11/\"")));
    }

    // A call: the phone-call popup (DownloadActivity 500) with the voice to play, a one-second
    // vibration and no notification; a call without a sound URL does nothing.
    @Test
    public void telPushOpensTheCallPopup() throws Exception {
        push("{'type':'tel','push_index':'12','name':'지우','bid':'1','sound':'nourl'}");
        TestSupport.settle(200);
        assertNull(TestSupport.next());

        String sound = StubServer.BASE + "/files/res/1/call.mp3";
        push("{'type':'tel','push_index':'12','name':'지우','bid':'1','sound':'" + sound + "'}");
        Intent i = TestSupport.next();
        assertEquals(DownloadActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(500, i.getIntExtra("extra_activity_type", 0));
        assertEquals("1", i.getStringExtra("extra_bookid"));
        assertEquals("지우", i.getStringExtra("extra_cter_name"));
        assertEquals(sound, i.getStringExtra("extra_sound_url"));
        assertEquals(1000, shadowOf(app.getSystemService(android.os.Vibrator.class)).getMilliseconds());
        TestSupport.settle(300);
        assertEquals(0, shadowOf(nm).size());
    }

    // A new episode opens the book through RemoteStartActivity; a book the user turned off in the
    // history is dropped.
    @Test
    public void episodePushOpensTheBook() throws Exception {
        UPreferences.setBoolean(app, app.getString(R.string.pref_book_history) + "2", false);
        push("{'type':'episode','push_index':'20','ntitle':'새 에피소드','ntxt':'2화','link':'booklink://2'}");
        push("{'type':'episode','push_index':'21','ntitle':'새 에피소드','ntxt':'3화','link':'booklink://1'}");
        Notification n = shown(8000001);
        assertEquals("3화", text(n, Notification.EXTRA_TEXT));
        assertEquals("SECRET_EPISODE", n.getChannelId());
        Intent i = tap(n);
        assertEquals("episode", i.getStringExtra("extra_push_type"));
        assertEquals("1", i.getStringExtra("extra_bookid"));
        assertEquals("21", i.getStringExtra("extra_push_id"));
        assertTrue(TestSupport.waitFor(() -> pushRecord().contains("\"episode/21/\"")));
        assertNull(shadowOf(nm).getNotification(8000002));
        assertFalse(pushRecord().contains("episode/20"));

    }

    // The options screen's push settings: 0 rings (a chat book's own alarm voice when it has one),
    // 1 is silent, 2 holds pushes back for 72 hours and then turns itself off; SOS ignores it.
    @Test
    public void muteOptions() throws Exception {
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> { played.add(ds); return new ShadowMediaPlayer.MediaInfo(10, 0); });
        File voice = new File(UDefine.VOICE_PATH(app), "alarm_jiu1.mp3");
        voice.getParentFile().mkdirs();
        Files.write(voice.toPath(), new byte[]{1});
        UPreferences.setString(app, app.getString(R.string.pref_sms_alram) + "1", "alarm_jiu1.mp3");
        UPreferences.setInt(app, app.getString(R.string.pref_option_sms_room) + "1", -1);
        String sms = "{'type':'sms','push_index':'40','name':'지우','bid':'1'}";
        push(sms);
        shown(7000001);
        assertEquals(DataSource.toDataSource(UDefine.VOICE_PATH(app) + "alarm_jiu1.mp3"), played.get(0));

        nm.cancelAll();
        UPreferences.setLong(app, app.getString(R.string.pref_alram_sound_duration), 0);
        UPreferences.setInt(app, app.getString(R.string.pref_option_sms_push), 1);
        push(sms);
        shown(7000001);
        assertEquals(1, played.size());

        nm.cancelAll();
        UPreferences.setInt(app, app.getString(R.string.pref_option_sms_push), 2);
        UPreferences.setLong(app, app.getString(R.string.pref_sms_push_time), System.currentTimeMillis() - 3600_000L);
        UPreferences.setInt(app, app.getString(R.string.pref_option_ep_push), 2);
        UPreferences.setLong(app, app.getString(R.string.pref_ep_push_time), System.currentTimeMillis() - 3600_000L);
        push(sms);
        push("{'type':'episode','push_index':'41','ntitle':'새 에피소드','ntxt':'4화','link':'booklink://1'}");
        TestSupport.settle(300);
        assertEquals(0, shadowOf(nm).size());
        push("{'type':'sos','push_index':'42','ntitle':'긴급','ntxt':'점검 안내','link':''}");
        assertEquals("긴급", text(shown(999), Notification.EXTRA_TITLE));

        UPreferences.setLong(app, app.getString(R.string.pref_ep_push_time), System.currentTimeMillis() - 73 * 3600_000L);
        push("{'type':'episode','push_index':'43','ntitle':'새 에피소드','ntxt':'5화','link':'booklink://1'}");
        assertEquals("5화", text(shown(8000001), Notification.EXTRA_TEXT));
        assertEquals(0, UPreferences.getInt(app, app.getString(R.string.pref_option_ep_push)));
        assertEquals(2, UPreferences.getInt(app, app.getString(R.string.pref_option_sms_push)));
    }

    // A notice push with a picture shows it big and keeps its popup for LogoActivity's next start,
    // whose button opens the linked book; a suspended user gets nothing at all.
    @Test
    public void genericPushPopupAtTheNextStartAndASuspendedUserGetsNothing() throws Exception {
        push("{'push_index':'30','ntitle':'이벤트','ntxt':'보상 지급','nimg':'" + StubServer.BASE + "/files/cover/1"
                + "','ptitle':'이벤트 안내','ptxt':'접속 보상','pimg':'nourl.png','link':'booklink://1'}");
        Notification n = shown(888);
        assertEquals("이벤트", text(n, Notification.EXTRA_TITLE));
        assertEquals("눌러서 확인하세요.", text(n, Notification.EXTRA_TEXT));
        assertTrue(n.extras.containsKey(Notification.EXTRA_PICTURE));
        assertEquals("SECRET_OTHER", n.getChannelId());
        assertEquals("", UPreferences.getString(app, app.getString(R.string.pref_push_popup_image)));

        TestSupport.launch(LogoActivity.class, new Intent(app, LogoActivity.class));
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.udialog_tv_title) != null));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("이벤트 안내", ((TextView) d.findViewById(R.id.udialog_tv_title)).getText().toString());
        assertEquals("접속 보상", ((TextView) d.findViewById(R.id.udialog_tv_content_text)).getText().toString());
        assertEquals("이동", ((TextView) d.findViewById(R.id.udialog_tv_ok)).getText().toString());
        assertFalse(UPreferences.getBoolean(app, app.getString(R.string.pref_push_popup)));
        d.findViewById(R.id.udialog_lay_ok).performClick();
        Intent book = null;
        for (long end = System.currentTimeMillis() + 3000; book == null && System.currentTimeMillis() < end; ) {
            TestSupport.settle(50);
            for (Intent i; (i = TestSupport.next()) != null; ) if (i.getComponent() != null && i.getComponent().getClassName().equals(BookDetailActivity.class.getName())) book = i;
        }
        assertEquals("1", book.getStringExtra("extra_bookid"));

        nm.cancelAll();
        UPreferences.setBoolean(app, app.getString(R.string.pref_user_suspend), true);
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        push("{'type':'sms','push_index':'31','name':'지우','bid':'1'}");
        push("{'type':'episode','push_index':'32','ntitle':'새 에피소드','ntxt':'2화','link':'booklink://1'}");
        TestSupport.settle(500);
        assertEquals(0, shadowOf(nm).size());
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
        assertFalse(pushRecord().contains("/31/") || pushRecord().contains("/32/"));
    }

    private static String pushRecord() {
        try {
            return TestSupport.pushRecord();
        } catch (Exception e) {
            return "";
        }
    }
}
