/*
 * Robolectric tests of MenuDetailActivity in its MYPAGE and HISTORY modes, chosen by the menu-type
 * extra that menu() sets. Server state is seeded through TestSupport.post, and local files and
 * message rows are written directly. The tests then read the page views, clipboard, preferences
 * and started intents. Dialog buttons go through press(), which asserts the latest dialog is still
 * showing before it clicks.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.TestSupport;
import com.brivirio.data.SmsData;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.db.DatabaseManager;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MenuDetailActivityTest {

    private static Intent menu(Application app, String type) {
        return new Intent(app, MenuDetailActivity.class).putExtra(app.getString(R.string.extra_menu_type), type);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Asserting isShowing first keeps a click on an already dismissed dialog from passing
     * unnoticed.
     */
    private static void press(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(id).performClick();
    }

    /** LogoActivity's menu MYPAGE: balances, device id copy, ad toggle, the links, then a data reset that starts the app again. */
    @Test
    public void myPageShowsTheAccountAndResetsTheData() throws Exception {
        Application app = TestSupport.start();
        String dvid = UUtil.getDevicesUUID(app);
        TestSupport.post("episode_log", "dvid", dvid, "uid", "1001", "heart", "0");
        UPreferences.setString(app, app.getString(R.string.pref_user_nickname), "닉네임_1");
        ActivityController<MenuDetailActivity> c = Robolectric.buildActivity(MenuDetailActivity.class, menu(app, "MYPAGE")).setup();
        MenuDetailActivity a = c.get();
        View page = a.findViewById(R.id.lay_content);
        // The page is filled asynchronously, so the wait covers both the view existing and the
        // gauge text being set.
        assertTrue(TestSupport.waitFor(() -> page.findViewById(R.id.tv_coin) != null && text(page, R.id.tv_gauge).equals("0/1000")));
        assertEquals("100", text(page, R.id.tv_coin));
        assertEquals("30", text(page, R.id.tv_lips));
        assertEquals(dvid, text(page, R.id.tv_deviceid));
        assertEquals("닉네임_1", text(page, R.id.tv_nickname));

        page.findViewById(R.id.lay_copy).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the device id on the clipboard and confirms it with a toast.
        assertEquals(dvid, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.device_id_copy_completed), TestSupport.toast());

        // The toggle flips the label to OFF and stores false; the read's default true makes a
        // missing write fail.
        page.findViewById(R.id.tv_ad_option).performClick();
        assertEquals("OFF", text(page, R.id.tv_ad_option));
        assertFalse(UPreferences.getBoolean(app, app.getString(R.string.pref_ad_sms_on), true));

        page.findViewById(R.id.lay_coin_charge).performClick();
        Intent next = TestSupport.next();
        assertEquals(CoinUseInfoActivity.class.getName(), next.getComponent().getClassName());
        // Charge opens the coin info screen with type 2 and use with type 1; the default 0 catches
        // a missing extra.
        assertEquals(2, next.getIntExtra(app.getString(R.string.extra_coin_info_type), 0));
        page.findViewById(R.id.lay_coin_use).performClick();
        assertEquals(1, TestSupport.next().getIntExtra(app.getString(R.string.extra_coin_info_type), 0));
        page.findViewById(R.id.lay_coupon).performClick();
        next = TestSupport.next();
        assertEquals(WebFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.url_coupon), next.getStringExtra(app.getString(R.string.extra_start_url)));
        page.findViewById(R.id.lay_edit).performClick();
        next = TestSupport.next();
        assertEquals(NickNameEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(NickNameEditActivity.NICKNAME_EDIT, next.getIntExtra(app.getString(R.string.extra_nickname_input_type), -1));

        // Back with 30 coupon coins, a new nickname and 1000 ad points: all refresh, and the gift opens the ad attendance.
        TestSupport.post("coupon", "dvid", dvid, "code", "WELCOME");
        UPreferences.setString(app, app.getString(R.string.pref_user_nickname), "새 닉네임");
        // Ten ad review posts make up the ad points the section comment names.
        for (int i = 0; i < 10; i++) TestSupport.post("reg_ad_review", "dvid", dvid, "ad_headline", "광고 " + i, "ad_on", "N");
        // Pausing and resuming makes the page fetch and redraw everything.
        c.pause().resume();
        // The content view is looked up again after the reload rather than reused.
        View back = a.findViewById(R.id.lay_content);
        assertTrue(TestSupport.waitFor(() -> text(back, R.id.tv_coin).equals("130") && back.findViewById(R.id.iv_gift).getVisibility() == View.VISIBLE));
        assertEquals("새 닉네임", text(back, R.id.tv_nickname));
        // INVISIBLE keeps the ad point area's space in the layout while it is hidden.
        assertEquals(View.INVISIBLE, back.findViewById(R.id.lay_ad_point).getVisibility());
        back.findViewById(R.id.iv_gift).performClick();
        next = TestSupport.next();
        assertEquals(AttendPopupActivity.class.getName(), next.getComponent().getClassName());
        // The gift opens attendance with type 2, unlike the main screen's icon with type 0.
        assertEquals(2, next.getIntExtra(app.getString(R.string.extra_attend_type), 0));

        // One saved resource file and one message row with index 5 for book 1, so the reset can be
        // seen removing both.
        File saved = new File(UDefine.BASE_PATH(app, "1"), "res/a.png");
        saved.getParentFile().mkdirs();
        new FileOutputStream(saved).close();
        SmsData sms = new SmsData();
        sms.serverIndex = 5;
        DatabaseManager db = new DatabaseManager(app);
        db.smsInsert(sms, "1");
        assertEquals(5, db.getLastIndex("1"));
        a.findViewById(R.id.lay_content).findViewById(R.id.lay_datainit).performClick();
        // The yes button backs out of the reset: nothing is started.
        press(R.id.udialog_lay_yes);
        assertNull(TestSupport.next());
        a.findViewById(R.id.lay_content).findViewById(R.id.lay_datainit).performClick();
        // The no button confirms; the reset runs asynchronously until the completion dialog shows.
        press(R.id.udialog_lay_no);
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.udialog_tv_content_text).equals(app.getString(R.string.dialog_data_init_complete))));
        // After the reset the file and message rows are gone, the ad setting reads on, the device
        // id is unchanged and the server history is empty.
        assertFalse(saved.exists());
        assertEquals(0, new DatabaseManager(app).getLastIndex("1"));
        assertTrue(UPreferences.getBoolean(app, app.getString(R.string.pref_ad_sms_on), true));
        assertEquals(dvid, UUtil.getDevicesUUID(app));
        assertEquals("[]", TestSupport.post("history", "dvid", dvid, "count", "50", "page", "1"));
        // OK on the completion dialog finishes the page and starts RemoteStartActivity.
        press(R.id.udialog_lay_ok);
        assertTrue(a.isFinishing());
        assertEquals(RemoteStartActivity.class.getName(), TestSupport.next().getComponent().getClassName());
    }

    /** Leaving: the dialog names the balances that go; after the server's yes the app closes without starting again. */
    @Test
    public void leaveClosesTheApp() throws Exception {
        Application app = TestSupport.start();
        MenuDetailActivity a = TestSupport.launch(MenuDetailActivity.class, menu(app, "MYPAGE"));
        // The leave row exists only once the page content is built, so it is waited for.
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.lay_leave) != null));
        a.findViewById(R.id.lay_leave).performClick();
        // The text is formatted with the default account's balances of 100 and 30.
        assertEquals(app.getString(R.string.dialog_leave, 100, 30),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.udialog_tv_content_text));
        // As with the reset, the no button is the one that confirms.
        press(R.id.udialog_lay_no);
        assertTrue(TestSupport.waitFor(() -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.udialog_tv_content_text)
                .equals(app.getString(R.string.dialog_leave_complete))));
        press(R.id.udialog_lay_ok);
        assertTrue(a.isFinishing());
        // Unlike the reset, nothing is started after the final OK.
        assertNull(TestSupport.next());
    }

    /** LogoActivity's history icon: the shelf from the server, a book opened, one book's files and then all files deleted. */
    @Test
    @Config(qualifiers = "h800dp")
    public void historyListsOpensAndDeletes() throws Exception {
        Application app = TestSupport.start();
        // Before any history is posted, the page shows the no-data view.
        MenuDetailActivity empty = TestSupport.launch(MenuDetailActivity.class, menu(app, "HISTORY"));
        assertTrue(TestSupport.waitFor(() -> empty.findViewById(R.id.lay_nodata) != null));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.lay_nodata).getVisibility());

        String dvid = UUtil.getDevicesUUID(app);
        // Three episode logs give three rows on the shelf.
        for (String cid : new String[]{"4321", "2001", "1002"}) TestSupport.post("episode_log", "dvid", dvid, "uid", cid, "heart", "0");
        // Two files of 1536 KB each, 1.5 MB, under books 1 and 2, so the shown total is 3.00 and
        // drops to 1.50 once one book's files go.
        File one = new File(UDefine.BASE_PATH(app, "1"), "res/a.mp3"), two = new File(UDefine.BASE_PATH(app, "2"), "res/b.mp3");
        for (File f : new File[]{one, two}) {
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[1536 * 1024]); }
        }
        MenuDetailActivity a = TestSupport.launch(MenuDetailActivity.class, menu(app, "HISTORY"));
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.rv_fragment_recyclerview) != null));
        RecyclerView rv = a.findViewById(R.id.rv_fragment_recyclerview);
        assertTrue(TestSupport.waitFor(() -> rv.getChildCount() == 3));
        // isLastList must be true once the three rows are in.
        assertTrue(a.isLastList);
        assertEquals(app.getString(R.string.display_allsize, "3.00"), text(a.findViewById(R.id.lay_content), R.id.tv_ressize));
        View row = rv.findViewHolderForAdapterPosition(0).itemView, last = rv.findViewHolderForAdapterPosition(2).itemView;
        // Row 0 is book 1 at episode 2 with the up marker, and the last row carries the end
        // marker.
        assertEquals("비밀 연애 " + app.getString(R.string.episode_index, "2"), text(row, R.id.tv_title));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_up).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.tv_end).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.lay_size).getVisibility());

        // Tapping the row body opens that book's detail screen.
        row.findViewById(R.id.lay_board).performClick();
        Intent next = TestSupport.next();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra(app.getString(R.string.extra_bookid)));

        // Deleting row 0 removes only book 1's file, so the second file stays and the total falls
        // by 1.50.
        row.findViewById(R.id.lay_delete).performClick();
        assertTrue(TestSupport.waitFor(() -> app.getString(R.string.toast_res_delete).equals(TestSupport.toast())));
        assertFalse(one.exists());
        assertTrue(two.exists());
        assertEquals(app.getString(R.string.display_allsize, "1.50"), text(a.findViewById(R.id.lay_content), R.id.tv_ressize));

        // The page-level delete removes every remaining file; once settled the size row is hidden.
        a.findViewById(R.id.lay_content).findViewById(R.id.lay_delete).performClick();
        assertTrue(TestSupport.waitFor(() -> !two.exists()));
        TestSupport.settle(100);
        assertEquals(View.GONE, a.findViewById(R.id.lay_size).getVisibility());
    }
}
