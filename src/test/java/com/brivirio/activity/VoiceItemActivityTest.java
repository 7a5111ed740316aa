/*
 * Robolectric tests of the voice shop for book "1", whose three tabs list alarm sounds, narration
 * and recordings. Setup records each sound source the app plays into sounds, sets the music
 * volume, clears the book's alarm pref and tells the stub server that chapters 1001 and 1002 were
 * read. open() launches the shop and waits for the server's list, and click() binds a fresh row
 * holder to press a row or its button. The first test buys, downloads, plays and sets sounds; the
 * second checks a chapter lock and the path from a lips shortage to the payment screen.
 */
package com.brivirio.activity;

import static com.brivirio.activity.ChatTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.TestSupport;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.jijon.util.UPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceItemActivityTest {
    private Application app;
    private List<String> sounds;
    private String alarmPref;

    @Before
    public void setUp() {
        app = TestSupport.start();
        sounds = recordSounds(app, 8000);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The alarm choice is kept per book: the pref name plus the book id "1" that open()
        // passes.
        alarmPref = app.getString(R.string.pref_sms_alram) + "1";
        // Each test starts with no alarm set, so the first button press below sets one rather than
        // clearing it.
        UPreferences.setString(app, alarmPref, "");
        // Only chapters 1001 and 1002 count as read, which keeps the record tab locked until the
        // second test posts 1003.
        post(app, "/episode", "uid=1001");
        post(app, "/episode", "uid=1002");
    }

    /** The shop as BookDetailActivity's "VOICE_ETC" opens it, once the list and the owned files are in. */
    private VoiceItemActivity open() {
        Intent i = new Intent(app, VoiceItemActivity.class);
        i.putExtra(app.getString(R.string.extra_bookid), "1");
        i.putExtra(app.getString(R.string.extra_cter_name), "지우");
        VoiceItemActivity a = TestSupport.launch(VoiceItemActivity.class, i);
        assertTrue(TestSupport.waitFor(() -> ((RecyclerView) a.findViewById(R.id.rv_alram)).getAdapter().getItemCount() == 2
                && a.findViewById(R.id.pb_loading).getVisibility() == View.GONE));
        return a;
    }

    /** Clicks a row (lay_touch) or its button (lay_button) as the bound row does. */
    private static void click(Activity a, int list, int pos, int part) {
        RecyclerView rv = a.findViewById(list);
        // The holder is created and bound outside any layout pass, so the click reaches the
        // listener the adapter attaches during binding.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 1);
        rv.getAdapter().bindViewHolder(h, pos);
        h.itemView.findViewById(part).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String voice(String name) {
        return UDefine.VOICE_PATH(app) + name;
    }

    @Test
    public void buysDownloadsPlaysAndSetsTheAlarmSound() {
        VoiceItemActivity a = open();
        assertEquals("지우의 보이스", text(a, R.id.tv_title));
        assertEquals("알림음|나레이션|녹음", text(a, R.id.tv_tab_0) + "|" + text(a, R.id.tv_tab_1) + "|" + text(a, R.id.tv_tab_2));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_commission).getVisibility());
        assertTrue(new File(voice("alarm_jiu1.mp3")).length() > 0);

        // The owned alarm sound: played from its file, set as the book's alarm and off again.
        click(a, R.id.rv_alram, 0, R.id.lay_touch);
        pass(100);
        assertEquals(voice("alarm_jiu1.mp3"), sounds.get(sounds.size() - 1));
        // The same button toggles: the first press stores the file name, the second writes the
        // empty string back.
        click(a, R.id.rv_alram, 0, R.id.lay_button);
        assertEquals("alarm_jiu1.mp3", UPreferences.getString(app, alarmPref));
        click(a, R.id.rv_alram, 0, R.id.lay_button);
        assertEquals("", UPreferences.getString(app, alarmPref));

        // A paid alarm sound: bought with lips, downloaded, set.
        click(a, R.id.rv_alram, 1, R.id.lay_button);
        assertEquals(app.getString(R.string.dialog_alram_buy), dialogText());
        // In these shop dialogs, udialog_lay_no is the button that goes ahead with the purchase.
        press(R.id.udialog_lay_no);
        // The purchase runs in the background, so this polls until the pref names the new file,
        // then checks that the file was downloaded.
        assertTrue(TestSupport.waitFor(() -> "alarm_jiu2.mp3".equals(UPreferences.getString(app, alarmPref))));
        assertTrue(new File(voice("alarm_jiu2.mp3")).length() > 0);
        assertEquals(25, UDefine.USER_FREE_LIPS);
        assertEquals("25", text(a, R.id.tv_sms));

        // Narration: streamed as a preview, cut after five seconds with the offer; bought, its file plays.
        a.findViewById(R.id.lay_tab_1).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rv_narration).getVisibility());
        click(a, R.id.rv_narration, 0, R.id.lay_touch);
        pass(100);
        // Before it is bought, narration streams from the stub server's URL rather than from a
        // local file.
        assertEquals(StubServer.BASE + "/files/voice/narr_jiu1.mp3", sounds.get(sounds.size() - 1));
        // Another 5300 ms runs past the five-second preview, so the buy offer appears.
        pass(5300);
        assertEquals(app.getString(R.string.dialog_narration_buy), dialogText());
        press(R.id.udialog_lay_no);
        assertTrue(TestSupport.waitFor(() -> voice("narr_jiu1.mp3").equals(sounds.get(sounds.size() - 1))));
        assertEquals(app.getString(R.string.toast_buy_complete), TestSupport.toast());
        // Lips drop from 25 to 15, so this narration cost 10.
        assertEquals(15, UDefine.USER_FREE_LIPS);
    }

    @Test
    public void lockedItemsWaitForTheChapterAndAShortageLeadsToTheShop() {
        VoiceItemActivity a = open();
        a.findViewById(R.id.lay_tab_2).performClick();
        click(a, R.id.rv_record, 0, R.id.lay_touch);
        // Chapter 3 is not yet read, so the record row stays locked and the toast names that
        // chapter.
        assertEquals(app.getString(R.string.etc_lock_help, 3), TestSupport.toast());
        a.finish();

        // Chapter 3 read and the lips spent on chats, the record plays as a preview and can't be bought.
        post(app, "/episode", "uid=1003");
        // Twenty-five chats posted to the stub server spend the lips, so the record can no longer
        // be paid for.
        for (int k = 0; k < 25; k++) post(app, "/sms", "bid=1&type=2&txt=hi" + k);
        VoiceItemActivity b = open();
        b.findViewById(R.id.lay_tab_2).performClick();
        click(b, R.id.rv_record, 0, R.id.lay_touch);
        pass(4200);
        assertEquals(app.getString(R.string.dialog_narration_buy), dialogText());
        press(R.id.udialog_lay_no);
        // Confirming with too few lips replaces the offer with the shortage dialog, which this
        // polls for.
        assertTrue(TestSupport.waitFor(() -> dialog() != null && app.getString(R.string.dialog_lips_shortage).equals(dialogText())));
        press(R.id.udialog_lay_no);
        Intent shop = Shadows.shadowOf(b).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), shop.getComponent().getClassName());
        // The default passed is true, so the check fails unless the shop was started with this
        // extra set to false.
        assertFalse(shop.getBooleanExtra(app.getString(R.string.extra_payment_startapp), true));
        // Nothing was bought, so the record's file was never downloaded.
        assertFalse(new File(voice("rec_jiu1.mp3")).exists());
    }
}
