/*
 * Robolectric test of the liked-lines screen for a book. The test first likes every message of
 * book 1 through direct server posts and sets the lip balance. It then opens GoodFragmentActivity
 * and requests a voice for a line, paid in lips, and covers the pending-voice toast and the lip
 * shortage path. After the stub server's delay it reopens the screen, downloads the ready voice
 * and plays it. dialogText reads the latest dialog's content, and tap builds a row and clicks its
 * voice area.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivirio.TestSupport;
import com.brivirio.data.SmsData;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;
import com.jijon.util.UUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GoodFragmentActivityTest {

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.udialog_tv_content_text)).getText().toString();
    }

    /** Taps a row's voice area, as the list would. */
    private static void tap(ListView list, int position) {
        // getView with no recycled view builds a fresh row bound to that position, so no layout
        // pass is needed and the row's click handler acts like a tap.
        list.getAdapter().getView(position, null, list).findViewById(R.id.lay_voice).performClick();
    }

    /** FragmentSms's liked-list icon: the liked lines, a voice request paid in lips, then the ready voice downloaded and played. */
    @Test
    public void likedLinesGetAVoiceThatPlays() throws Exception {
        Application app = TestSupport.start();
        // The device UUID identifies this account in the direct server posts.
        String dvid = UUtil.getDevicesUUID(app);
        JSONArray sms = new JSONObject(TestSupport.post("sms_list", "dvid", dvid, "bid", "1")).getJSONArray("sms");
        for (int i = 0; i < sms.length(); i++)
            TestSupport.post("good", "dvid", dvid, "sid", sms.getJSONObject(i).getString("sms_index"), "type", "good");
        UDefine.USER_LIPS = 0;
        // 30 lips in total, all free, to pay for requests of 10 lips each.
        UDefine.USER_FREE_LIPS = 30;
        Intent intent = new Intent(app, GoodFragmentActivity.class)
                .putExtra(app.getString(R.string.extra_bookid), "1").putExtra(app.getString(R.string.extra_cter_name), "지우");
        GoodFragmentActivity a = TestSupport.launch(GoodFragmentActivity.class, intent);
        ListView list = a.findViewById(R.id.lv_smslist);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        assertEquals("지우_좋아요♥", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        // No voice request has been made yet out of the limit of 5.
        assertEquals("0/5", ((TextView) a.findViewById(R.id.tv_voice_limit)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.lay_top_sms).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_top_good).getVisibility());
        SmsData first = (SmsData) list.getAdapter().getItem(0);
        // The first row holds the server's last message, so the list shows the newest line first.
        assertEquals(sms.getJSONObject(sms.length() - 1).getString("txt"), first.strText);

        tap(list, 0);
        // The apply dialog states the 10-lip cost and today's date in yyyy-MM-dd form.
        assertEquals(app.getString(R.string.dialog_voice_apply, 10, new SimpleDateFormat("yyyy-MM-dd").format(new Date())), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.udialog_lay_no).performClick();
        assertTrue(TestSupport.waitFor(() -> dialogText().equals(app.getString(R.string.dialog_voice_apply_ok))));
        assertEquals("1/5", ((TextView) a.findViewById(R.id.tv_voice_limit)).getText().toString());
        // 30 − 10 = 20 lips left after the request.
        assertEquals(20, UDefine.USER_LIPS + UDefine.USER_FREE_LIPS);
        ShadowDialog.getLatestDialog().findViewById(R.id.udialog_lay_ok).performClick();
        tap(list, 0);
        // A line whose voice is still being made answers a tap with a wait toast instead of
        // another request.
        assertEquals(app.getString(R.string.toast_voice_wait), TestSupport.toast());

        UDefine.USER_FREE_LIPS = 5;
        tap(list, 1);
        // 5 lips are short of the 10 a request costs, so the shortage dialog opens.
        assertEquals(app.getString(R.string.dialog_voice_shortage), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.udialog_lay_no).performClick();
        assertEquals(PaymentActivity.class.getName(), TestSupport.next().getComponent().getClassName());

        // The server makes the voice in 3 seconds; the list opened again offers it.
        Thread.sleep(3000);
        GoodFragmentActivity again = TestSupport.launch(GoodFragmentActivity.class, intent);
        ListView list2 = again.findViewById(R.id.lv_smslist);
        assertTrue(TestSupport.waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 2));
        SmsData ready = (SmsData) list2.getAdapter().getItem(0);
        // Once the voice is ready, the first row carries state 4 and a voice file name.
        assertEquals(4, ready.nVState);
        File voice = new File(UDefine.VOICE_PATH(app), ready.strVoiceFile);
        // ShadowMediaPlayer can prepare only sources registered in advance; this gives the file a
        // 1000 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(voice.getPath())), new ShadowMediaPlayer.MediaInfo(1000, 0));
        tap(list2, 0);
        assertTrue(TestSupport.waitFor(voice::exists));
        // The screen's player is a private field, so it is read by reflection.
        UMediaPlayer player = ReflectionHelpers.getField(again, "mPlayer");
        assertTrue(TestSupport.waitFor(player::isPlaying));
        assertEquals(voice.getPath(), player.getPlayUrl());

        ((ViewGroup) again.findViewById(R.id.lay_top_good)).getChildAt(0).performClick();
        assertTrue(again.isFinishing());
    }
}
