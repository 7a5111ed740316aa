/*
 * Robolectric tests drive DownloadActivity the way a push notification and the gacha screen start
 * it, then follow where each path leads. setUp gives every test a started app and a fresh data
 * folder. popup builds the push intent. alert and message read the dialog the activity shows.
 * tapButton clicks one of its buttons and runs the main looper, so the resulting start and finish
 * can be asserted. Started screens are taken with TestSupport.next and, where the test goes on,
 * launched to check the screen that follows.
 */
package com.brivirio.activity;

import static com.brivirio.activity.ChatTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivirio.TestSupport;
import com.brivirio.data.CardData;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.jijon.util.UPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    /**
     * Set anew before each test and used by popup and the assertions that resolve string
     * resources.
     */
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.start();
        freshDataFolder(app);
    }

    /** The popup as the push code starts it (a new task, the book, the character and, for a call, the sound URL). */
    private DownloadActivity popup(int type, String sound) {
        Intent i = new Intent(app, DownloadActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(app.getString(R.string.extra_activity_type), type);
        i.putExtra(app.getString(R.string.extra_bookid), "1");
        i.putExtra(app.getString(R.string.extra_cter_name), "지우");
        // The sound extra is added only when given, so a message popup (type 100) carries none and
        // a call popup (type 500) carries the URL.
        if (sound != null) i.putExtra(app.getString(R.string.extra_sound_url), sound);
        return TestSupport.launch(DownloadActivity.class, i);
    }

    private static void tapButton(int which) {
        alert().getButton(which).performClick();
        // The click posts its work to the main looper; idling runs it, so the activity's start and
        // finish are visible to the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog alert() {
        AlertDialog d = (AlertDialog) dialog();
        // Fails the test at once when the activity showed no dialog, rather than with a null
        // pointer later.
        assertNotNull(d);
        return d;
    }

    private static String message(AlertDialog d) {
        // android.R.id.message is the view in which a standard AlertDialog shows its message.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newMessagePopupOpensTheRoom() {
        // Set to true first so the later read can prove the activity wrote it false.
        UPreferences.setBoolean(app, app.getString(R.string.pref_sms_push_popup), true);
        DownloadActivity a = popup(100, null);
        assertEquals(app.getString(R.string.dialog_sms_receive, "지우"), message(alert()));
        tapButton(DialogInterface.BUTTON_POSITIVE);
        Intent room = TestSupport.next();
        assertEquals(SmsFragmentActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("1", room.getStringExtra(app.getString(R.string.extra_bookid)));
        assertEquals(SmsFragmentActivity.SMS_CHATTING, room.getStringExtra(app.getString(R.string.extra_sms_type)));
        assertTrue(a.isFinishing());
        // The read defaults to true, so the assert passes only if false was actually stored, not
        // if the key was merely removed.
        assertFalse(UPreferences.getBoolean(app, app.getString(R.string.pref_sms_push_popup), true));

        // The room it opens shows the book's messages.
        SmsFragmentActivity chat = TestSupport.launch(SmsFragmentActivity.class, room);
        // The room fills its list asynchronously, so waitFor polls until the book's two messages
        // are shown.
        assertTrue(TestSupport.waitFor(() -> ((android.widget.ListView) chat.findViewById(R.id.lv_smslist)).getCount() == 2));

        // Declined, nothing opens.
        DownloadActivity b = popup(100, null);
        tapButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(b.isFinishing());
        // A declined popup finishes without starting anything, so the started-activity queue is
        // empty.
        assertNull(TestSupport.next());
    }

    @Test
    public void incomingCallPopupRingsWithThePushedSound() {
        // Every sound the app plays is appended here; the last entry is the one that played most
        // recently.
        List<String> sounds = recordSounds(app, 1000);
        String url = StubServer.BASE + "/files/res/1/call_jiu.mp3";
        DownloadActivity a = popup(500, url);
        assertEquals(app.getString(R.string.dialog_tel_receive, "지우"), message(alert()));
        tapButton(DialogInterface.BUTTON_POSITIVE);
        Intent tel = TestSupport.next();
        assertEquals(TelFragmentActivity.class.getName(), tel.getComponent().getClassName());
        // The call screen receives the same type 500 that the popup was given.
        assertEquals(500, tel.getIntExtra(app.getString(R.string.extra_activity_type), 0));
        assertTrue(a.isFinishing());

        TelFragmentActivity call = TestSupport.launch(TelFragmentActivity.class, tel);
        call.findViewById(R.id.lay_accept_call).performClick();
        // Accepting the call plays the pushed URL itself, not a bundled sound.
        assertEquals(url, sounds.get(sounds.size() - 1));
        pass(1200);
        // Once 1200 ms have passed, the bundled end sound is the latest played, so the call ends
        // on its own after the pushed sound.
        assertEquals("asset:end.mp3", sounds.get(sounds.size() - 1));
    }

    // The card files GachaActivity hands over download into the gacha folder (GachaActivityTest runs that
    // from the pull); a card file the server lacks fails the download, which the pull then reports.
    @Test
    public void gachaCardFileTheServerLacksFailsTheDownload() throws Exception {
        CardData lost = new CardData();
        // The card is built from a real pull reply so that every field but the image is what the
        // server would send.
        lost.setData(new JSONObject(post(app, "/gacha_pull", "bid=1&count=1")).getJSONArray("gacha").getJSONObject(0));
        lost.strImage = "card_lost.png";
        // Image name and base URL together point at a file the stub server does not have.
        lost.strImageUrl = StubServer.BASE + "/files/thumbnail/";
        Intent i = new Intent(app, DownloadActivity.class);
        i.putParcelableArrayListExtra(app.getString(R.string.extra_gacha_list), new ArrayList<>(List.of(lost)));
        DownloadActivity a = TestSupport.launch(DownloadActivity.class, i);
        // The download runs asynchronously; polling isFinishing waits for it to fail.
        assertTrue(TestSupport.waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // The failed download leaves no partial file in the gacha folder.
        assertFalse(new File(UDefine.GACHA_PATH(app), "card_lost.png").exists());
    }
}
