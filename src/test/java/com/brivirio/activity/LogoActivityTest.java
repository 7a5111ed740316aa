/*
 * Robolectric tests that run LogoActivity, the main screen, against StubServer. They check what it
 * shows, which screens its taps start and what it stores in preferences and UDefine statics. Each
 * test calls TestSupport.start(), often seeds server state through StubServer before the activity
 * starts, then reads views, preferences and started intents. The click helper empties the queue of
 * started intents, clicks, settles and takes the next start, so each assertion sees only what that
 * click began. @After runs TestSupport.stopMain after every test, pairing with the startMain calls
 * the tests make.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brivirio.TestSupport;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.firebase.FirebaseApp;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    @After
    public void stopMain() { TestSupport.stopMain(); }

    /**
     * The device id that keys every StubServer query here; tests also compare it with what the
     * activity shows and stores.
     */
    private static String dvid(Application app) { return UUtil.getDevicesUUID(app); }

    /**
     * Reads the stub server's log for this device, so a test can wait for a line the activity
     * sent, such as error_log or a lid=.. entry.
     */
    private static String logs(Application app) { return StubServer.get("/_logs?dvid=" + dvid(app)); }

    /**
     * Gives the latest dialog only while it is on screen, so a dismissed dialog counts as none and
     * assertNull(dialog()) can check that a button closed it.
     */
    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Throws NullPointerException when no dialog is showing, so callers either wait for dialog()
     * first or have just opened one.
     */
    private static String dialogText() { return ((TextView) dialog().findViewById(R.id.udialog_tv_content_text)).getText().toString(); }

    /** Clicks and gives the screen the click started (earlier starts are dropped). */
    private static Intent click(View v) {
        while (TestSupport.next() != null) ;
        v.performClick();
        // Settling lets the click's handlers run before the next start is read; a click that
        // starts nothing yields null, as the forced-upgrade case relies on.
        TestSupport.settle(100);
        return TestSupport.next();
    }

    /**
     * Every extra key in these tests is itself a string resource, so the key is resolved before
     * the lookup.
     */
    private static String extra(Intent i, Application app, int key) { return i.getStringExtra(app.getString(key)); }

    /**
     * First start against the stub's default account: an empty push token, the default balances
     * and nickname, five genres spread over the icon slots, and the agreement screen opened for a
     * result.
     */
    @Test
    public void startLoadsTheAccountAndTheBadges() {
        Application app = TestSupport.start();
        LogoActivity logo = TestSupport.startMain(app);

        assertTrue(FirebaseApp.getApps(app).isEmpty());
        assertTrue("no push token without a FirebaseApp", StubServer.get("/_push?dvid=" + dvid(app)).contains("\"push_id\":\"\""));
        assertEquals("100", ((TextView) logo.findViewById(R.id.tv_coin2)).getText().toString());
        assertEquals("30", ((TextView) logo.findViewById(R.id.tv_sms2)).getText().toString());
        assertTrue(((TextView) logo.findViewById(R.id.tv_nickname)).getText().toString().startsWith("닉네임_"));
        // Drawables cannot be compared by value, so the resource the icon was created from is
        // compared instead.
        assertEquals(R.drawable.icon_sms_new, shadowOf(((ImageView) logo.findViewById(R.id.iv_icon_sms)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, logo.findViewById(R.id.lay_zone).getVisibility());
        assertEquals(View.VISIBLE, logo.findViewById(R.id.lay_ad_link).getVisibility());
        // Five genres: three in the front half, the rest from the seventh slot.
        assertEquals("OFFI", logo.findViewById(R.id.lay_icon_6).getTag());
        assertEquals("GACHA", logo.findViewById(R.id.lay_icon_2).getTag());
        // Link slots follow the number of links: slot 2 is filled and shown, slot 3 stays hidden.
        assertEquals(View.VISIBLE, logo.findViewById(R.id.lay_link_2).getVisibility());
        assertEquals(View.GONE, logo.findViewById(R.id.lay_link_3).getVisibility());
        // A web link gets the web type icon.
        assertEquals(R.drawable.web, shadowOf(((ImageView) logo.findViewById(R.id.iv_type_2)).getDrawable()).getCreatedFromResId());
        // The encrypted device id preference must be written during the start.
        assertFalse(UPreferences.getString(app, app.getString(R.string.pref_deviceid_enc)).isEmpty());
        // Not yet agreed: the agreement screen opens for a result.
        assertEquals(AgreementActivity.class.getName(), shadowOf(logo).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The attendance badge follows the server on every resume.
        View attend = logo.findViewById(R.id.iv_icon_attend);
        assertEquals(View.VISIBLE, attend.getVisibility());
        assertTrue(((TextView) logo.findViewById(R.id.tv_attend_notice)).getText().toString().contains("7일 연속"));
        // Registering attendance on the server changes the answer; the pause and resume make the
        // activity ask again.
        StubServer.get("/attend_reg?dvid=" + dvid(app));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(logo);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(logo);
        // The resume reload finishes later, so the badge state is polled rather than read once.
        assertTrue(TestSupport.waitFor(() -> attend.getVisibility() == View.GONE));
    }

    /**
     * A device the server marks as left gets the leave dialog naming its id, the start stops
     * before the genres load, and OK finishes the activity before the error log is sent.
     */
    @Test
    public void leftDeviceIsToldAndTheAppEndsAfterTheErrorLog() {
        Application app = TestSupport.start();
        // Marks this device as left on the stub before the activity starts, since the start is
        // what checks it.
        StubServer.get("/leave?data1=" + dvid(app) + ":1");
        // Cleared here so the later assertNull shows the start never got as far as loading genres.
        UDefine.GENRE_LIST_DATA = null;
        // Built through its own controller rather than startMain, so the test keeps c and can
        // pause it at the end.
        ActivityController<LogoActivity> c = Robolectric.buildActivity(LogoActivity.class, new Intent(app, LogoActivity.class)).setup();
        LogoActivity logo = c.get();
        assertTrue(TestSupport.waitFor(() -> dialog() != null));
        assertEquals(app.getString(R.string.dialog_leave_title), ((TextView) dialog().findViewById(R.id.udialog_tv_title)).getText().toString());
        assertTrue(dialogText().contains(dvid(app)));
        assertNull(UDefine.GENRE_LIST_DATA);
        click(dialog().findViewById(R.id.udialog_lay_ok));
        assertTrue(logo.isFinishing());
        // The error log reaches the server after the finish, so it is waited for.
        assertTrue(TestSupport.waitFor(() -> logs(app).contains("error_log")));
        c.pause();
    }

    /**
     * The server's version answer decides the dialog: mode 1 offers the upgrade with a choice,
     * mode 2 forces it, and a server code not above the installed one shows nothing.
     */
    @Test
    public void versionCheckOffersOrForcesTheUpgrade() {
        Application app = TestSupport.start();
        // The stub's answer is set before startMain because the check runs during the start.
        StubServer.get("/_version?mode=1&vcode=2");
        LogoActivity logo = TestSupport.startMain(app);
        assertEquals(app.getString(R.string.dialog_choice_upgrade), dialogText());
        // "Next time" closes it; the start goes on to the agreement.
        click(dialog().findViewById(R.id.udialog_lay_yes));
        assertNull(dialog());
        assertFalse(logo.isFinishing());
        assertEquals(AgreementActivity.class.getName(), shadowOf(logo).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // A second start under the same mode 1 takes the other button, which opens the store page
        // for the package and finishes the activity.
        logo = TestSupport.startMain(app);
        Intent market = click(dialog().findViewById(R.id.udialog_lay_no));
        assertEquals(Uri.parse("market://details?id=com.brivirio.secretlove"), market.getData());
        assertTrue(logo.isFinishing());

        // Mode 2 gives the forced dialog, whose only button starts nothing but still ends the
        // activity.
        StubServer.get("/_version?mode=2&vcode=2");
        logo = TestSupport.startMain(app);
        assertEquals(app.getString(R.string.dialog_upgrade), dialogText());
        assertNull(click(dialog().findViewById(R.id.udialog_lay_yes)));
        assertTrue(logo.isFinishing());

        // The installed version is not below the server's: no dialog.
        StubServer.get("/_version?mode=2&vcode=1");
        TestSupport.startMain(app);
        assertNull(dialog());
    }

    /**
     * A stored device id that differs from the current one resets local settings: the id is
     * rewritten and the stored zone falls back from CHALLENGE to GENERAL.
     */
    @Test
    public void changedDeviceIdWipesTheLocalSettings() {
        Application app = TestSupport.start();
        // Seeds a mismatched id and a non-default zone, so both the rewrite and the wipe can be
        // observed.
        UPreferences.setString(app, app.getString(R.string.pref_device_id), "an-earlier-id");
        UPreferences.setString(app, app.getString(R.string.pref_zone_code), "CHALLENGE");
        TestSupport.startMain(app);
        assertEquals(dvid(app), UPreferences.getString(app, app.getString(R.string.pref_device_id)));
        assertEquals("GENERAL", UDefine.ZONE_CODE);
    }

    @Test
    public void genrePanelZoneTabsAndGenreReload() {
        Application app = TestSupport.start();
        LogoActivity logo = TestSupport.startMain(app);
        // Waits for the touch-me hint before tapping the logo, which then opens the genre panel.
        assertTrue(TestSupport.waitFor(() -> logo.findViewById(R.id.iv_touchme).getVisibility() == View.VISIBLE));
        click(logo.findViewById(R.id.lay_logo));
        assertEquals(View.VISIBLE, logo.findViewById(R.id.lay_genre).getVisibility());

        // Slot 0 holds ROMA and opens the book list in genre mode with the genre's code and title.
        Intent list = click(logo.findViewById(R.id.lay_icon_0));
        assertEquals(BookListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("genre", extra(list, app, R.string.extra_genre_mode));
        assertEquals("ROMA", extra(list, app, R.string.extra_genre_code));
        assertEquals("로맨스", extra(list, app, R.string.extra_genre_title));
        // Slot 2 is the GACHA genre, which opens the card list instead of a book list.
        assertEquals(AllCardListActivity.class.getName(), click(logo.findViewById(R.id.lay_icon_2)).getComponent().getClassName());

        // Not loaded: a tap waits and reloads the zones and genres (23), the next tap opens.
        UDefine.GENRE_LIST_DATA = null;
        // With the genre data gone the tap starts nothing and shows the wait toast while the
        // reload runs.
        assertNull(click(logo.findViewById(R.id.lay_icon_1)));
        assertEquals(app.getString(R.string.toast_network_wait), TestSupport.toast());
        assertTrue(TestSupport.waitFor(() -> UDefine.GENRE_LIST_DATA != null));
        // After the reload, slot 1 resolves to THRL from the fresh data.
        assertEquals("THRL", extra(click(logo.findViewById(R.id.lay_icon_1)), app, R.string.extra_genre_code));

        // The challenge tab loads that zone's genres and links (29) and keeps the zone.
        click(logo.findViewById(R.id.iv_zone_chal));
        // The zone switch completes later, so the static is polled before the stored preference
        // and the tab state are checked.
        assertTrue(TestSupport.waitFor(() -> "CHALLENGE".equals(UDefine.ZONE_CODE)));
        assertEquals("CHALLENGE", UPreferences.getString(app, app.getString(R.string.pref_zone_code)));
        assertTrue(logo.findViewById(R.id.iv_zone_chal).isSelected());
        // In the challenge zone slot 0 becomes CHAL, slot 6 goes unused and only the first link
        // slot shows.
        assertEquals("CHAL", logo.findViewById(R.id.lay_icon_0).getTag());
        assertEquals(View.GONE, logo.findViewById(R.id.lay_icon_6).getVisibility());
        assertEquals(View.VISIBLE, logo.findViewById(R.id.lay_link_0).getVisibility());
        assertEquals(View.GONE, logo.findViewById(R.id.lay_link_1).getVisibility());
    }

    /**
     * Every quick link, bottom icon and side-menu entry starts its screen with the expected
     * extras.
     */
    @Test
    public void quickLinksIconsAndSideMenu() {
        Application app = TestSupport.start();
        LogoActivity logo = TestSupport.startMain(app);
        // Link 0 is a book link to book 1; link 2 is a web link to the stub's cafe page.
        Intent book = click(logo.findViewById(R.id.lay_link_0));
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("1", extra(book, app, R.string.extra_bookid));
        Intent web = click(logo.findViewById(R.id.lay_link_2));
        assertEquals(WebFragmentActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(StubServer.BASE + "/cafe", extra(web, app, R.string.extra_start_url));
        // Each link tap is logged with its link id; the two taps appear as lid=1 and lid=3.
        assertTrue(TestSupport.waitFor(() -> logs(app).contains("lid=1") && logs(app).contains("lid=3")));

        Intent free = click(logo.findViewById(R.id.lay_icon_free));
        assertEquals(PaymentActivity.class.getName(), free.getComponent().getClassName());
        // The free icon opens payment in mode 1; the default 0 makes a missing extra fail.
        assertEquals(1, free.getIntExtra(app.getString(R.string.extra_payment_mode), 0));
        assertEquals(SmsListActivity.class.getName(), click(logo.findViewById(R.id.iv_icon_sms)).getComponent().getClassName());
        // The default nickname asks for a nickname after the room list opens.
        assertTrue(TestSupport.waitFor(() -> {
            // Polls the start queue, since the nickname screen starts some time after the room
            // list.
            Intent n = TestSupport.next();
            return n != null && n.getComponent().getClassName().equals(NickNameEditActivity.class.getName());
        }));
        assertEquals(AllCardListActivity.class.getName(), click(logo.findViewById(R.id.iv_icon_gacha)).getComponent().getClassName());
        Intent attend = click(logo.findViewById(R.id.iv_icon_attend));
        assertEquals(AttendPopupActivity.class.getName(), attend.getComponent().getClassName());
        // The default -1 makes a missing attendance type fail instead of matching 0.
        assertEquals(0, attend.getIntExtra(app.getString(R.string.extra_attend_type), -1));
        assertEquals("HISTORY", extra(click(logo.findViewById(R.id.iv_icon_history)), app, R.string.extra_menu_type));
        Intent search = click(logo.findViewById(R.id.iv_icon_search));
        assertEquals("search", extra(search, app, R.string.extra_genre_mode));
        assertEquals(app.getString(R.string.search_title), extra(search, app, R.string.extra_genre_title));
        assertEquals("OFFI", extra(click(logo.findViewById(R.id.iv_icon_official)), app, R.string.extra_genre_code));

        // Menu entries are looked up by tag across the whole window's view tree.
        View decor = logo.getWindow().getDecorView();
        View menu = logo.findViewById(R.id.lay_menu);
        click(decor.findViewWithTag("MENU"));
        assertEquals(View.VISIBLE, menu.getVisibility());
        Intent charge = click(decor.findViewWithTag("CHARGE"));
        assertEquals(PaymentActivity.class.getName(), charge.getComponent().getClassName());
        // The menu's charge entry sets startapp to false; the default true makes a missing extra
        // fail.
        assertFalse(charge.getBooleanExtra(app.getString(R.string.extra_payment_startapp), true));
        // Choosing an entry also closes the menu.
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(0, click(decor.findViewWithTag("NICKNAME")).getIntExtra(app.getString(R.string.extra_nickname_input_type), -1));
        assertEquals(OptionActivity.class.getName(), click(decor.findViewWithTag("OPTION")).getComponent().getClassName());
        assertEquals("MYPAGE", extra(click(decor.findViewWithTag("MYPAGE")), app, R.string.extra_menu_type));
        assertEquals("HISTORY", extra(click(decor.findViewWithTag("HISTORY")), app, R.string.extra_menu_type));
        assertEquals("432", extra(click(decor.findViewWithTag("TUTO")), app, R.string.extra_bookid));
        assertEquals(app.getString(R.string.url_cs), extra(click(decor.findViewWithTag("CS")), app, R.string.extra_start_url));
        // Both legal pages are the url_love base plus a page path and an appname query.
        assertEquals(app.getString(R.string.url_love) + "/privacy/sl_privacy.php?appname=시크릿러브",
                extra(click(decor.findViewWithTag("TERMSOFUSE")), app, R.string.extra_start_url));
        assertEquals(app.getString(R.string.url_love) + "/privacy/personal_policy.php?appname=시크릿러브",
                extra(click(decor.findViewWithTag("POLICY")), app, R.string.extra_start_url));
    }

    /** The menu's photo: gallery pick (901), crop (902), then the confirm dialog. */
    private static void pickPhoto(LogoActivity logo, File picked) {
        // IMAGE opens the photo dialog, and its third button picks from the gallery.
        click(logo.getWindow().getDecorView().findViewWithTag("IMAGE"));
        click(dialog().findViewById(R.id.udialog_lay_three));
        // The pick is started for a result; feeding back the file's Uri makes the activity start
        // the crop next.
        ShadowActivity.IntentForResult pick = shadowOf(logo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(logo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(logo).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // An empty crop result is enough; afterwards thumb.jpg under SD_PATH must exist and hold
        // data.
        shadowOf(logo).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(new File(UDefine.SD_PATH(logo) + "thumb.jpg").length() > 0);
    }

    /**
     * Profile photo through its four cases: a free first upload, a paid change, a coin shortage
     * and deletion with and without a file.
     */
    @Test
    public void profilePhotoUploadDeleteAndShortage() throws Exception {
        Application app = TestSupport.start();
        LogoActivity logo = TestSupport.startMain(app);
        // A blank 60 by 60 PNG written to the cache dir is the picked image.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView photo = logo.findViewById(R.id.iv_thumbnail);
        // Kept so the wait can tell when Glide has put a new drawable in place.
        Drawable before = photo.getDrawable();
        // The first photo is free.
        pickPhoto(logo, picked);
        // The first time, the confirm button reads display_edit and names no cost.
        assertEquals(app.getString(R.string.display_edit), ((TextView) dialog().findViewById(R.id.udialog_tv_no)).getText().toString());
        click(dialog().findViewById(R.id.udialog_lay_no));
        assertTrue(TestSupport.waitFor(() -> photo.getDrawable() != before && photo.getDrawable() instanceof GlideBitmapDrawable));
        // The server's account record must now name a thumbnail file that the stub serves.
        String thumb = new org.json.JSONObject(StubServer.get("/init_app?dvid=" + dvid(app))).getString("thumbnail");
        assertFalse(thumb.isEmpty());
        assertTrue(StubServer.get("/files/thumbnail/" + thumb) != null);
        TextView coin = logo.findViewById(R.id.tv_coin2);
        // Still 100 coins, so the first upload was free.
        assertEquals("100", coin.getText().toString());

        // A change costs the 20 coins its button names.
        pickPhoto(logo, picked);
        assertEquals(app.getString(R.string.btn_change, 20), ((TextView) dialog().findViewById(R.id.udialog_tv_no)).getText().toString());
        click(dialog().findViewById(R.id.udialog_lay_no));
        // 100 minus the 20 named on the button leaves 80.
        assertTrue(TestSupport.waitFor(() -> coin.getText().toString().equals("80")));

        // Too few coins: the shortage dialog offers the shop.
        for (int k = 0; k < 6; k++) StubServer.get("/nickname_edit?dvid=" + dvid(app) + "&nickname=spend" + k);
        pickPhoto(logo, picked);
        click(dialog().findViewById(R.id.udialog_lay_no));
        assertTrue(TestSupport.waitFor(() -> dialog() != null && dialogText().equals(app.getString(R.string.dialog_edit_shortage))));
        // The shortage dialog's no button opens the payment screen.
        assertEquals(PaymentActivity.class.getName(), click(dialog().findViewById(R.id.udialog_lay_no)).getComponent().getClassName());

        // Delete (button one), then again with nothing left.
        click(logo.getWindow().getDecorView().findViewWithTag("IMAGE"));
        // Button one deletes the photo; the view falls back to the no_thumbnail drawable.
        click(dialog().findViewById(R.id.udialog_lay_one));
        assertTrue(TestSupport.waitFor(() -> app.getString(R.string.toast_res_delete).equals(TestSupport.toast())));
        assertEquals(R.drawable.no_thumbnail, shadowOf(photo.getDrawable()).getCreatedFromResId());
        click(logo.getWindow().getDecorView().findViewWithTag("IMAGE"));
        // A second delete finds no file and answers with the delete_nofile toast.
        click(dialog().findViewById(R.id.udialog_lay_one));
        assertTrue(TestSupport.waitFor(() -> app.getString(R.string.toast_delete_nofile).equals(TestSupport.toast())));
    }
}
