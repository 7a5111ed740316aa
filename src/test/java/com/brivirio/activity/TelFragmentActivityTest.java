package com.brivirio.activity;

import static com.brivirio.activity.ChatTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.TextView;

import com.brivirio.TestSupport;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TelFragmentActivityTest {
    private Application app;
    private AudioManager audio;
    private List<String> sounds;

    @Before
    public void setUp() {
        app = TestSupport.start();
        sounds = recordSounds(app, 2000);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
    }

    /** The call as ViewerActivity.startTelActivity(type) starts it; the clip is a file of the book's resources. */
    private ActivityController<TelFragmentActivity> call(int type) {
        Intent i = new Intent(app, TelFragmentActivity.class);
        i.putExtra(app.getString(R.string.extra_activity_type), type);
        i.putExtra(app.getString(R.string.extra_bookid), "1");
        i.putExtra(app.getString(R.string.extra_chapterid), "1001");
        i.putExtra(app.getString(R.string.extra_cur_page), "3");
        i.putExtra(app.getString(R.string.extra_cter_name), "지우");
        i.putExtra(app.getString(R.string.extra_sound_url), "call_jiu.mp3");
        return Robolectric.buildActivity(TelFragmentActivity.class, i).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void outgoingCallWaitsPlaysTheVoiceAndReportsTheCall() throws Exception {
        ActivityController<TelFragmentActivity> c = call(400);
        TelFragmentActivity a = c.get();
        assertEquals("지우", text(a, R.id.tv_name));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.lay_accept).getVisibility());
        assertEquals("asset:wait.mp3", sounds.get(sounds.size() - 1));
        assertNotEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The wait tone loops for five seconds, then the voice plays with the call timer.
        Thread.sleep(5200);
        assertTrue(TestSupport.waitFor(() -> sounds.get(sounds.size() - 1).endsWith("call_jiu.mp3")));
        assertEquals(UDefine.RES_PATH(app, "1") + "call_jiu.mp3", sounds.get(sounds.size() - 1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_call_time).getVisibility());
        assertTrue(TestSupport.waitFor(() -> text(a, R.id.tv_call_time).equals("00:01")));
        pass(2500);
        assertEquals("asset:end.mp3", sounds.get(sounds.size() - 1));
        assertEquals(app.getString(R.string.tel_call_end), text(a, R.id.tv_calling));
        pass(2500);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        c.destroy();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void incomingCallRingsAndIsAnsweredOrRejected() {
        TelFragmentActivity a = call(500).get();
        assertEquals(app.getString(R.string.tel_receive), text(a, R.id.tv_calling));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.lay_call).getVisibility());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString(), sounds.get(sounds.size() - 1));
        a.findViewById(R.id.lay_accept_call).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_call).getVisibility());
        assertTrue(sounds.get(sounds.size() - 1).endsWith("/call_jiu.mp3"));
        pass(2500);
        assertEquals("asset:end.mp3", sounds.get(sounds.size() - 1));
        pass(2500);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // Rejected (or back): the hang-up tone, then the screen closes with no call.
        TelFragmentActivity b = call(500).get();
        b.findViewById(R.id.lay_accept_reject).performClick();
        assertTrue(TestSupport.waitFor(() -> sounds.get(sounds.size() - 1).equals("asset:receive_end.mp3")));
        pass(2500);
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
    }
}
