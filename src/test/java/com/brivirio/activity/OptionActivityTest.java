/*
 * Robolectric test that drives the options popup from LogoActivity and checks that its choices
 * change how FCM pushes are handled. Pushes go through MyFirebaseMessagingService with the JSON
 * placed under the "msg" key. Results are read from the shadow NotificationManager and from
 * UPreferences. The helpers depend on the app field, which the test sets first.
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
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.widget.RadioButton;

import com.brivirio.TestSupport;
import com.brivirio.secretlove.MyFirebaseMessagingService;
import com.brivirio.secretlove.R;
import com.google.firebase.messaging.RemoteMessage;
import com.jijon.util.UPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The options popup from LogoActivity's menu, and the push handling that reads its choices. */
@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {
    /**
     * Set at the start of the test; every helper reads the application and its preferences through
     * it.
     */
    private Application app;

    @Test
    public void pushModesVibrationAndSoundReachThePushHandling() throws Exception {
        app = TestSupport.start();
        // Registers the default notification sound with ShadowMediaPlayer, with a 1 ms duration
        // and no preparation delay, so the sound played for a chat push can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(1, 0));
        LogoActivity logo = TestSupport.launch(LogoActivity.class, new Intent(app, LogoActivity.class));
        TestSupport.settle(300);

        // Defaults: a chat push notifies and plays its sound.
        push("{\"type\":\"sms\",\"bid\":\"1\",\"name\":\"하린\"}");
        // 7000001 is the notification id the chat push is checked under.
        waitNotification(7000001);
        // Playing the sound stores a positive duration under pref_alram_sound_duration.
        assertTrue(pref(R.string.pref_alram_sound_duration) > 0);

        OptionActivity option = openOptions(logo);
        assertTrue(((RadioButton) option.findViewById(R.id.rb_ep_push_on)).isChecked());
        option.findViewById(R.id.rb_ep_push_off).performClick();
        option.findViewById(R.id.rb_sms_push_soff).performClick();
        option.findViewById(R.id.rb_vib_off).performClick();
        option.getWindow().getDecorView().findViewWithTag("FINISH").performClick();
        assertTrue(option.isFinishing());
        // Choosing episode push off stores 2 under pref_option_ep_push.
        assertEquals(2, UPreferences.getInt(app, app.getString(R.string.pref_option_ep_push)));
        // The time of the choice must fall within the last minute.
        assertTrue(pref(R.string.pref_ep_push_time) > System.currentTimeMillis() - 60000);
        // The default passed is true, so this only passes if false was actually stored.
        assertFalse(UPreferences.getBoolean(app, app.getString(R.string.pref_option_vib), true));

        // Episode pushes are off: dropped, and the choice is still there when the options reopen.
        String episode = "{\"type\":\"episode\",\"ntitle\":\"새 에피소드\",\"ntxt\":\"2화가 올라왔어요\",\"link\":\"booklink://1\"}";
        push(episode);
        TestSupport.settle(200);
        // 8000001 is the episode notification id, which RemoteStartActivityTest also waits for; it
        // must stay absent.
        assertNull(shadowOf(notifications()).getNotification(8000001));
        option = openOptions(logo);
        assertTrue(((RadioButton) option.findViewById(R.id.rb_ep_push_off)).isChecked());
        assertTrue(((RadioButton) option.findViewById(R.id.rb_vib_off)).isChecked());
    }

    private OptionActivity openOptions(LogoActivity logo) {
        logo.getWindow().getDecorView().findViewWithTag("OPTION").performClick();
        // The click on the view tagged OPTION must have started OptionActivity as the next queued
        // intent.
        Intent intent = TestSupport.next();
        assertEquals(OptionActivity.class.getName(), intent.getComponent().getClassName());
        return TestSupport.launch(OptionActivity.class, intent);
    }

    private void push(String msg) {
        Bundle data = new Bundle();
        data.putString("msg", msg);
        // A fresh service instance receives the message with the JSON under the "msg" key, just as
        // a delivered push carries it.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    private Notification waitNotification(int id) {
        // Waits, then fetches the notification again, because waitFor returns only the boolean.
        assertTrue(TestSupport.waitFor(() -> shadowOf(notifications()).getNotification(id) != null));
        return shadowOf(notifications()).getNotification(id);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private long pref(int key) {
        return UPreferences.getLong(app, app.getString(key));
    }
}
