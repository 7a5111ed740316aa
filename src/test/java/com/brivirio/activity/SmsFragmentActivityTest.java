/*
 * Robolectric tests of the chat room screen, opened with the same intents the room list and the
 * viewer send, against the stub server and the local database. Before each test, setUp starts the
 * app, empties the data folder, opens the database, starts recording played sounds and turns music
 * up. The helpers open a room and wait for its first sync, read the list's rows, send a text and
 * wait for the answer, and tap rows. Together the tests cover text and photo sends with their lips
 * cost, ratings, broadcast refreshes, paid photos, history delete and restore, backgrounds, decos,
 * ad points, episode rooms and broadcasts during the permission prompt.
 */
package com.brivirio.activity;

import static com.brivirio.activity.ChatTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivirio.TestSupport;
import com.brivirio.data.SmsData;
import com.brivirio.secretlove.MyApplication;
import com.brivirio.secretlove.R;
import com.brivirio.util.UAdDefine;
import com.brivirio.util.UDefine;
import com.brivirio.util.db.DatabaseManager;
import com.jijon.util.UPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsFragmentActivityTest {
    private Application app;
    private DatabaseManager db;
    private List<String> sounds;
    /**
     * Set by open so that a test can pause and resume the same activity later, as the ad test
     * does.
     */
    private ActivityController<SmsFragmentActivity> controller;

    @Before
    public void setUp() {
        app = TestSupport.start();
        freshDataFolder(app);
        db = new DatabaseManager(app);
        // Tests read the first and last entries of this list of played sound sources.
        sounds = recordSounds(app, 500);
        // Music volume must be above zero here, because send waits for the character's reply only
        // when the sound value is positive.
        mute(false);
    }

    /** Opens the room as SmsListActivity does and waits for the first sync. */
    private SmsFragmentActivity open(String bid, String name) {
        Intent i = new Intent(app, SmsFragmentActivity.class);
        // Activity type 100 together with SMS_CHATTING marks a room opened from the list;
        // fromViewer sends SMS_EPISODE instead.
        i.putExtra(app.getString(R.string.extra_activity_type), 100);
        i.putExtra(app.getString(R.string.extra_bookid), bid);
        i.putExtra(app.getString(R.string.extra_chapterid), "0");
        i.putExtra(app.getString(R.string.extra_cur_page), "0");
        i.putExtra(app.getString(R.string.extra_cter_name), name);
        i.putExtra(app.getString(R.string.extra_sms_reply), "");
        i.putExtra(app.getString(R.string.extra_sms_use), "Y");
        i.putExtra(app.getString(R.string.extra_sms_type), SmsFragmentActivity.SMS_CHATTING);
        controller = Robolectric.buildActivity(SmsFragmentActivity.class, i).setup();
        SmsFragmentActivity a = controller.get();
        // Waiting for both rows and a hidden loading layer makes sure the first sync has finished,
        // not just started.
        assertTrue(TestSupport.waitFor(() -> rows(a).size() > 0 && a.findViewById(R.id.lay_loading).getVisibility() == View.GONE));
        return a;
    }

    private static List<SmsData> rows(Activity a) {
        ListView lv = a.findViewById(R.id.lv_smslist);
        List<SmsData> l = new ArrayList<>();
        // Before the first load the adapter is null and the loop yields an empty list.
        for (int k = 0; lv.getAdapter() != null && k < lv.getAdapter().getCount(); k++) l.add((SmsData) lv.getAdapter().getItem(k));
        return l;
    }

    private static String last(Activity a) {
        List<SmsData> l = rows(a);
        return l.get(l.size() - 1).strText;
    }

    /** Sends a text and waits for the sent row and, with the sound on, the character's reply. */
    private static void send(Activity a, String text) {
        int n = rows(a).size();
        // Muted, a send adds only the sent row, so the wait needs more than n rows; with sound it
        // needs more than n+1 to include the reply. A dialog (such as the lips shortage) also ends
        // the wait.
        boolean sound = MyApplication.getInstance().getSoundValue(a) > 0;
        ((EditText) a.findViewById(R.id.et_sms)).setText(text);
        a.findViewById(R.id.lay_btn).performClick();
        assertTrue(TestSupport.waitFor(() -> rows(a).size() > (sound ? n + 1 : n) || dialog() != null));
        pass(200);
    }

    /** Taps a message row as the list does. */
    private static void tap(Activity a, int pos) {
        ListView lv = a.findViewById(R.id.lv_smslist);
        // The row view is built through the adapter so the click handler gets a real view, with
        // the same position used as the id.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    }

    private void mute(boolean mute) {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, mute ? 0 : 5, 0);
    }

    /** The newest row shows whole, above the ad gauge bar. */
    private static void newestShown(Activity a) {
        ListView lv = a.findViewById(R.id.lv_smslist);
        // The list's last child is the newest visible row; lay_rguage is the ad gauge bar below
        // the list.
        View row = lv.getChildAt(lv.getChildCount() - 1), gauge = a.findViewById(R.id.lay_rguage);
        int[] at = new int[2], bar = new int[2];
        row.getLocationInWindow(at);
        gauge.getLocationInWindow(bar);
        assertEquals(lv.getCount() - 1, lv.getLastVisiblePosition());
        // In window coordinates the row's bottom (top plus height) must not pass the gauge's top,
        // so no part of the newest row hides behind the bar.
        assertTrue(gauge.isShown() && row.getTop() >= 0 && at[1] + row.getHeight() <= bar[1]);
    }

    @Test
    public void syncsAndSendsTextAndPhotoWithLipsCostAndReply() throws Exception {
        SmsFragmentActivity a = open("1", "지우");
        assertEquals("안녕! 나 지우야.|시간 날 때 문자 줘 :)", rows(a).get(0).strText + "|" + rows(a).get(1).strText);
        // The database's last index must follow the newest synced row, so a later sync starts
        // after it.
        assertEquals(rows(a).get(1).serverIndex, db.getLastIndex("1"));

        send(a, "반가워");
        List<SmsData> l = rows(a);
        assertEquals("반가워", l.get(2).strText);
        assertEquals(0, l.get(2).nSender);
        assertEquals("정말? 나도 그렇게 생각해!", last(a));
        // One lip is spent on the text, leaving 29 free lips.
        assertEquals(29, UDefine.USER_FREE_LIPS);
        assertEquals(l.get(3).serverIndex, db.getLastIndex("1"));
        pass(300);
        System.out.println("SOUNDS " + sounds);
        // The first sound is the silent asset and the last is the reply sound, played from the
        // book's resource folder on the stub server.
        assertEquals("asset:silent.mp3", sounds.get(0));
        assertEquals(StubServer.BASE + "/files/res/1/sms_reply.mp3", sounds.get(sounds.size() - 1));

        // A photo: the gallery pick, the crop, the preview, then the send with the file part.
        File pick = new File(app.getCacheDir(), "pick.png");
        Bitmap bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(pick)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
        // The link menu leads to the photo entry; the dialog's lay_no button then leads to the
        // gallery pick.
        a.findViewById(R.id.iv_link).performClick();
        a.findViewById(R.id.lay_photo).performClick();
        press(R.id.udialog_lay_no);
        ShadowActivity sa = shadowOf(a);
        Intent pickIntent = sa.peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        // The pick result carries the saved PNG's file URI, after which the screen starts a crop.
        sa.receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pick)));
        Intent crop = sa.peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        sa.receiveResult(crop, Activity.RESULT_OK, new Intent());
        int n = rows(a).size();
        // The same button confirms the preview; the wait then needs the photo row and the reply,
        // so more than n+1 rows.
        press(R.id.udialog_lay_no);
        assertTrue(TestSupport.waitFor(() -> rows(a).size() > n + 1));
        TestSupport.settle(300);
        SmsData photo = rows(a).get(n);
        assertTrue(photo.isImage);
        assertEquals(0, photo.nSender);
        // The free lips drop from 29 to 26: three for the photo.
        assertEquals(26, UDefine.USER_FREE_LIPS);
        assertEquals("smsimage:photo_jiu1.png", last(a));
    }

    @Test
    @Config(qualifiers = "ko-w800dp-h450dp-land-mdpi")
    public void ratesMessagesRefreshesOnBroadcastPaysForAPhotoAndDeletesHistory() throws Exception {
        SmsFragmentActivity a = open("1", "지우");
        // Muted, a send shows only the sent row and the mute toast; the reply comes with the broadcast.
        mute(true);
        send(a, "뭐 해?");
        assertEquals(app.getString(R.string.toast_sms_mute), TestSupport.toast());
        // Three rows: the two synced greetings and the sent text, with no reply yet.
        assertEquals(3, rows(a).size());

        tap(a, 0);
        // Tapping a row opens the good/bad panel for that message.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_good_bad).getVisibility());
        a.findViewById(R.id.lay_good).performClick();
        assertTrue(TestSupport.waitFor(() -> rows(a).get(0).strGood.equals("Y")));
        assertEquals("Y", db.getSmsData("1", "DB_INSERT", 0).get(0).strGood);
        tap(a, 0);
        a.findViewById(R.id.lay_bad).performClick();
        assertTrue(TestSupport.waitFor(() -> rows(a).get(0).strBad.equals("Y")));
        // Rating bad clears good, in the list and in the database alike.
        assertEquals("N", rows(a).get(0).strGood);
        assertEquals("NY", db.getSmsData("1", "DB_INSERT", 0).get(0).strGood + db.getSmsData("1", "DB_INSERT", 0).get(0).strBad);

        // A push for this room (action_sms_add) fetches the reply into the open room, each row once.
        a.sendBroadcast(new Intent(app.getString(R.string.action_sms_add)).putExtra(app.getString(R.string.extra_bookid), "1"));
        // The broadcast for book 1 brings the reply that muting held back.
        assertTrue(TestSupport.waitFor(() -> rows(a).size() >= 4));
        pass(300);
        List<Long> ids = new ArrayList<>();
        for (SmsData d : rows(a)) ids.add(d.serverIndex);
        assertEquals("정말? 나도 그렇게 생각해!", last(a));
        // Four distinct server ids among four rows shows that no row was added twice.
        assertEquals(4, new java.util.HashSet<>(ids).size());
        assertEquals(4, ids.size());

        // The third reply carries a paid photo: check, download, then pay.
        mute(false);
        send(a, "사진 있어?");
        send(a, "또 보여 줘");
        newestShown(a);
        // The newest row is the reply carrying the paid photo.
        int paid = rows(a).size() - 1;
        SmsData photo = rows(a).get(paid);
        assertEquals(3, photo.nLips);
        int lips = UDefine.USER_FREE_LIPS;
        tap(a, paid);
        // The first dialog asks to download; confirming pays and downloads, and then the
        // image-view dialog opens.
        assertEquals(app.getString(R.string.dialog_smsimage_download), dialogText());
        press(R.id.udialog_lay_no);
        assertTrue(TestSupport.waitFor(() -> dialog() != null && app.getString(R.string.dialog_image_view).equals(dialogText())));
        // The payment takes the photo's nLips, 3, from the free lips.
        assertEquals(lips - 3, UDefine.USER_FREE_LIPS);
        // The download is saved in SD_PATH as a PNG whose name starts with the book id and an
        // underscore.
        File[] saved = new File(UDefine.SD_PATH(app)).listFiles((d, n) -> n.startsWith("1_") && n.endsWith(".png"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        press(R.id.udialog_lay_no);
        // The second confirm opens a viewer with a content URI, which the test opens through the
        // content resolver to show it can be read.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertNotNull(app.getContentResolver().openInputStream(view.getData()));

        // History delete: the room empties here and on the server.
        a.findViewById(R.id.iv_link).performClick();
        a.findViewById(R.id.lay_delete).performClick();
        press(R.id.udialog_lay_no);
        assertTrue(TestSupport.waitFor(() -> rows(a).isEmpty()));
        assertEquals(app.getString(R.string.toast_delete), TestSupport.toast());
        // A broadcast after the delete must not bring rows back, and the last index stays 0, so
        // the server kept nothing either.
        a.sendBroadcast(new Intent(app.getString(R.string.action_sms_add)).putExtra(app.getString(R.string.extra_bookid), "1"));
        TestSupport.settle(500);
        assertEquals(0, rows(a).size());
        assertEquals(0, db.getLastIndex("1"));
    }

    @Test
    public void restoresOlderHistoryAndAsksForLipsWhenShort() {
        SmsFragmentActivity a = open("2", "도윤");
        mute(true);
        // Thirty sends go through without a dialog; the thirty-first finds the lips short.
        for (int k = 0; k < 30; k++) send(a, "메시지 " + k);
        assertNull(dialog());
        send(a, "한 번 더");
        assertEquals(app.getString(R.string.dialog_sms_shortage), dialogText());
        press(R.id.udialog_lay_no);
        // The dialog's lay_no button leads to the lips payment screen.
        assertEquals(PaymentLipsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.finish();

        // On a fresh install the room gets the newest 50 rows; the sync button brings the older ones.
        db = new DatabaseManager(app);
        db.smsDelete("2");
        UPreferences.setBoolean(app, app.getString(R.string.pref_sms_sync, "2"), false);
        SmsFragmentActivity b = open("2", "도윤");
        assertEquals(50, rows(b).size());
        TextView sync = b.findViewById(R.id.tv_sync);
        // ADD means older rows are still on the server; the label changes to END once all have
        // been fetched.
        assertEquals("ADD", sync.getText().toString());
        b.findViewById(R.id.lay_sync).performClick();
        assertTrue(TestSupport.waitFor(() -> sync.getText().toString().equals("END")));
        pass(300);
        List<SmsData> l = rows(b);
        assertTrue(l.size() > 60);
        assertEquals("도윤입니다. 사건 관련해서 연락드려요.", l.get(0).strText);
        // The restored history must start with the room's opening message and keep server indexes
        // strictly rising.
        for (int k = 1; k < l.size(); k++) assertTrue(l.get(k - 1).serverIndex < l.get(k).serverIndex);
        // Every restored row is stored locally, so the database count matches the list.
        assertEquals(l.size(), db.getSmsData("2", "DB_INSERT", 0).size());

        // Synced again from scratch, the room holds the same rows.
        b.findViewById(R.id.lay_sync).performClick();
        // Tapping sync again asks for confirmation, then reloads the room from scratch; the row
        // count must come out the same.
        press(R.id.udialog_lay_no);
        assertTrue(TestSupport.waitFor(() -> rows(b).size() == l.size() && b.findViewById(R.id.lay_loading).getVisibility() == View.GONE));
        TestSupport.settle(500);
        assertEquals(l.size(), rows(b).size());
    }

    private static View item(Activity a, int scroller, int pos) {
        // The scroller's first child holds the items; each item's lay_touch is the part that takes
        // the click.
        return ((ViewGroup) ((ViewGroup) a.findViewById(scroller)).getChildAt(0)).getChildAt(pos).findViewById(R.id.lay_touch);
    }

    @Test
    public void setsBackgroundBuysDecosEarnsAdPointsAndOpensTheGift() throws Exception {
        UAdDefine.AD_NATIVE_USE = true;
        // Nine earlier ad entries with ad_on=N fill the gauge to 900 of 1000, so one more earned
        // ad reaches the gift.
        for (int k = 0; k < 9; k++) post(app, "/reg_ad_sms", "ad_headline=earlier" + k + "&ad_on=N");
        SmsFragmentActivity a = open("1", "지우");
        assertEquals("900/1000", ((TextView) a.findViewById(R.id.tv_gauge)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.iv_gift).getVisibility());

        // Background: an asset picture, then none again.
        a.findViewById(R.id.iv_link).performClick();
        a.findViewById(R.id.lay_back).performClick();
        // The background strip has 15 entries: item 1 is an asset picture and item 0 clears the
        // background.
        assertEquals(15, ((ViewGroup) ((ViewGroup) a.findViewById(R.id.hv_bg)).getChildAt(0)).getChildCount());
        item(a, R.id.hv_bg, 1).performClick();
        assertEquals("bg_14.jpg", UPreferences.getString(app, app.getString(R.string.pref_sms_bg, "1")));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_bg).getVisibility());
        item(a, R.id.hv_bg, 0).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.iv_bg).getVisibility());
        a.findViewById(R.id.iv_bg_close).performClick();

        // Decos: the group list, its decos (images downloaded), a free one set, a paid one bought.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_new).getVisibility());
        a.findViewById(R.id.lay_deco).performClick();
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.hv_deco_group).getVisibility() == View.VISIBLE));
        // Opening a deco group downloads its deco images into the book's resource folder before
        // the decos show.
        item(a, R.id.hv_deco_group, 0).performClick();
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.hv_deco).getVisibility() == View.VISIBLE));
        String res = UDefine.RES_PATH(app, "1");
        assertTrue(new File(res, "deco_heart_star.png").length() > 0);
        // Deco 0 is free and is set at once; deco 1 is paid and needs the dialog's confirm before
        // it is set.
        item(a, R.id.hv_deco, 0).performClick();
        assertEquals("deco_heart_pink.png", UPreferences.getString(app, app.getString(R.string.pref_sms_deco, "1")));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_bg_cter).getVisibility());
        item(a, R.id.hv_deco, 1).performClick();
        press(R.id.udialog_lay_no);
        assertTrue(TestSupport.waitFor(() -> "deco_heart_star.png".equals(UPreferences.getString(app, app.getString(R.string.pref_sms_deco, "1")))));
        assertEquals(25, UDefine.USER_FREE_LIPS);

        // A native ad clicked and watched: back in the room the click earns points (69) and the gift opens.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_adview).getVisibility());
        a.findViewById(R.id.lay_adview).findViewById(R.id.ad_call_to_action).performClick();
        // The pause, a wait of about four seconds and the resume play the user watching the ad and
        // returning to the room.
        controller.pause();
        Thread.sleep(4100);
        controller.resume();
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.iv_gift).getVisibility() == View.VISIBLE));
        a.findViewById(R.id.iv_gift).performClick();
        Intent gift = shadowOf(a).getNextStartedActivity();
        assertEquals(AttendPopupActivity.class.getName(), gift.getComponent().getClassName());
        // The gift opens the attendance popup with attend type 1.
        assertEquals(1, gift.getIntExtra(app.getString(R.string.extra_attend_type), 0));

        // The lips area opens the lips payment screen.
        a.findViewById(R.id.rl_charge).performClick();
        assertEquals(PaymentLipsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The room as ViewerActivity.startSmsActivity(request) opens it. */
    private SmsFragmentActivity fromViewer(int request, String reply) {
        Intent i = new Intent(app, SmsFragmentActivity.class);
        // The request code becomes the activity type; chapter 1001, page 4 and the reply text come
        // with it, and the room type is SMS_EPISODE.
        i.putExtra(app.getString(R.string.extra_activity_type), request);
        i.putExtra(app.getString(R.string.extra_bookid), "1");
        i.putExtra(app.getString(R.string.extra_chapterid), "1001");
        i.putExtra(app.getString(R.string.extra_cur_page), "4");
        i.putExtra(app.getString(R.string.extra_cter_name), "지우");
        i.putExtra(app.getString(R.string.extra_sms_reply), reply);
        i.putExtra(app.getString(R.string.extra_sms_type), SmsFragmentActivity.SMS_EPISODE);
        SmsFragmentActivity a = TestSupport.launch(SmsFragmentActivity.class, i);
        // More than two rows: the two synced greetings plus the row the episode room adds.
        assertTrue(TestSupport.waitFor(() -> rows(a).size() > 2 && a.findViewById(R.id.lay_loading).getVisibility() == View.GONE));
        pass(200);
        return a;
    }

    @Test
    public void episodeRoomKeepsTheViewersReplyAndReportsASend() {
        // A list-opened visit first gives book 1 its synced history in the database.
        open("1", "지우").finish();
        SmsFragmentActivity a = fromViewer(300, "오늘 밤에 시간 돼?");
        assertEquals("오늘 밤에 시간 돼?", last(a));
        // With type 300 the viewer's reply is kept as the last row, sent by the character (nSender
        // 1), and closing returns RESULT_CANCELED.
        assertEquals(1, rows(a).get(2).nSender);
        a.findViewById(R.id.lay_top_sms).findViewWithTag("FINISH").performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        SmsFragmentActivity b = fromViewer(100, "dropped");
        // With type 100 the reply text is not added, so only three rows show.
        assertEquals(3, rows(b).size());
        send(b, "응, 좋아");
        tap(b, rows(b).size() - 1);
        b.findViewById(R.id.lay_good).performClick();
        assertTrue(TestSupport.waitFor(() -> app.getString(R.string.toast_good_episode).equals(TestSupport.toast())));
        b.findViewById(R.id.lay_top_sms).findViewWithTag("FINISH").performClick();
        // After a send and a good rating, closing the type 100 room returns RESULT_OK to the
        // viewer.
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
    }

    // A push's refresh and receive broadcasts can arrive while the room still waits for the
    // permission answer, before its chat fragment exists.
    @Test
    public void broadcastsWhileAskingForPermissionsSwitchTheRoom() {
        // Denying notifications keeps the room waiting on the permission answer, before its chat
        // fragment exists.
        shadowOf(app).denyPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Intent i = new Intent(app, SmsFragmentActivity.class);
        i.putExtra(app.getString(R.string.extra_bookid), "1");
        i.putExtra(app.getString(R.string.extra_cter_name), "지우");
        SmsFragmentActivity a = Robolectric.buildActivity(SmsFragmentActivity.class, i).setup().get();
        app.sendBroadcast(new Intent(app.getString(R.string.action_sms_add)).putExtra(app.getString(R.string.extra_bookid), "1"));
        app.sendBroadcast(new Intent(app.getString(R.string.action_sms_receive))
                .putExtra(app.getString(R.string.extra_bookid), "2").putExtra(app.getString(R.string.extra_cter_name), "하나"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        // A receive broadcast for another book switches the room: the screen stays open and
        // SMS_BOOK_ID becomes "2".
        assertEquals("2", UDefine.SMS_BOOK_ID);
    }
}
