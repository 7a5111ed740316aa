/*
 * Tests the book detail screen for book 1 and the season book 101 against the stub server's seed.
 * The screen's header, chapter list, language switch, bookmark flag, links to other screens, gacha
 * panel, author and season lists, and the cleanup of resource files from an older version are each
 * checked. open builds the intent with the book id and returns only once data is shown, so each
 * test starts from a loaded screen. Controls are clicked through their view tags, and each
 * getNextStartedActivity call on the activity's shadow pops one started intent. Balances and the
 * pull price are written to UDefine statics before a screen opens.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivirio.TestSupport;
import com.brivirio.data.ChapterData;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.view.CenterLockHorizontalScrollview;
import com.jijon.util.UPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    private static BookDetailActivity open(Application app, String bid) {
        Intent intent = new Intent(app, BookDetailActivity.class);
        intent.putExtra(app.getString(R.string.extra_bookid), bid);
        BookDetailActivity a = TestSupport.launch(BookDetailActivity.class, intent);
        // The assert fails if the chapter list never gets an adapter or the loading bar never
        // becomes GONE.
        assertTrue(TestSupport.waitFor(() -> chapters(a).getAdapter() != null && a.findViewById(R.id.pb_loading_data).getVisibility() == View.GONE));
        return a;
    }

    private static ListView chapters(Activity a) {
        return a.findViewById(R.id.lv_chapter);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, String tag) {
        // A tag that no view carries gives a NullPointerException.
        a.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running the delayed messages due in that span,
        // then settles for 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        TestSupport.settle(100);
    }

    private static int leftIcon(TextView v) {
        // getCompoundDrawables returns left, top, right and bottom; index 0 is the icon to the
        // left of the text, and 0 here means there is none.
        return v.getCompoundDrawables()[0] == null ? 0 : shadowOf(v.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static String started(Activity a) {
        // Pops the next started intent and gives its class name, or null when nothing was started.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void infoChaptersLanguageReviewCountBookmarkAndLinks() {
        Application app = TestSupport.start();
        UDefine.USER_COIN = 0;
        UDefine.USER_FREE_COIN = 100;
        UDefine.GACHA_COIN = 20;
        BookDetailActivity a = open(app, "1");

        // The title is padded with one space on each side, and book 1 carries the half drawable on
        // its left.
        assertEquals(" 비밀 연애 ", text(a, R.id.tv_title));
        assertEquals(R.drawable.half, leftIcon(a.findViewById(R.id.tv_title)));
        assertEquals(app.getString(R.string.bookinfo_job, "바리스타"), text(a, R.id.tv_job));
        assertTrue(TestSupport.waitFor(() -> text(a, R.id.tv_review_count).equals("1")));
        ListView lv = chapters(a);
        // Book 1 has three chapters in the Korean seed.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("1화 첫 만남", ((ChapterData) lv.getAdapter().getItem(0)).strTitle);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_gacha_link).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_authorbooks).getVisibility());

        // The language spinner offers kr and us; us fetches the chapter titles in English.
        Spinner sp = a.findViewById(R.id.sp_flag);
        assertEquals(View.VISIBLE, sp.getVisibility());
        assertEquals(2, sp.getAdapter().getCount());
        // Index 1 is us; the list reloads and still holds three chapters, now with English titles.
        sp.setSelection(1);
        idle(100);
        assertTrue(TestSupport.waitFor(() -> chapters(a).getAdapter().getCount() == 3
                && "Ep.1 First Meeting".equals(((ChapterData) chapters(a).getAdapter().getItem(0)).strTitle)));

        // Bookmark off: saved locally, sent to the server, which keeps it for the next visit.
        String history = app.getString(R.string.pref_book_history) + "1";
        // The history flag reads as true when unset, so the bookmark starts on.
        assertTrue(UPreferences.getBoolean(app, history, true));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_bookmark).getVisibility());
        click(a, "BOOKMARK");
        assertFalse(UPreferences.getBoolean(app, history, true));
        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.history_name, app.getString(R.string.option_off)), R.id.tv_custom_toast));
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.pb_loading_data).getVisibility() == View.GONE));
        // Setting the local flag back to true and reopening shows that the server's stored off
        // wins over the local value.
        UPreferences.setBoolean(app, history, true);
        open(app, "1");
        assertFalse(UPreferences.getBoolean(app, history, true));

        // Links to the other screens, with what they need.
        click(a, "GALLERY");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra(app.getString(R.string.extra_bookid)));
        click(a, "REVIEW");
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(ReviewListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("(리뷰) 비밀 연애", i.getStringExtra(app.getString(R.string.extra_webview_title)));
        click(a, "VOICE_ETC");
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(VoiceItemActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("지우", i.getStringExtra(app.getString(R.string.extra_cter_name)));
        // CHARGE opens the shop.
        click(a, "CHARGE");
        assertEquals(PaymentActivity.class.getName(), started(a));
        // Chat needs a chapter read first.
        click(a, "SMS");
        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.sms_help), R.id.tv_custom_toast));
        // A stored last-read chapter id for book 1 unlocks the chat.
        UPreferences.setString(app, app.getString(R.string.pref_book_chapter) + "1", "1001");
        click(a, "SMS");
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(SmsFragmentActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(SmsFragmentActivity.SMS_CHATTING, i.getStringExtra(app.getString(R.string.extra_sms_type)));

        // PLAY opens the viewer on the book's first chapter with the chapter list, and closes.
        click(a, "PLAY");
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1001", i.getStringExtra(app.getString(R.string.extra_chapterid)));
        // The locale is still us from the spinner change above.
        assertEquals("us", i.getStringExtra(app.getString(R.string.extra_locale_code)));
        assertEquals("Y", i.getStringExtra(app.getString(R.string.extra_sms_use)));
        ArrayList<ChapterData> list = i.getParcelableArrayListExtra(app.getString(R.string.extra_chapter_list));
        assertEquals(3, list.size());
        assertTrue(a.isFinishing());
    }

    @Test
    public void gachaPanelChecksTheBalanceAndMyCardsFollowAFreePull() {
        Application app = TestSupport.start();
        UDefine.USER_COIN = 0;
        UDefine.USER_FREE_COIN = 100;
        UDefine.GACHA_COIN = 20;
        BookDetailActivity a = open(app, "1");

        // GACHA toggles the panel; the one-second idle lets it show.
        click(a, "GACHA");
        idle(1000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_gacha).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_gacha_free).getVisibility());
        // Before the free pull only the free option shows and the charge panel with prices stays
        // hidden.
        assertEquals(View.GONE, a.findViewById(R.id.lay_gacha_charge).getVisibility());
        click(a, "GACHAFREERUN");
        org.robolectric.shadows.ShadowActivity.IntentForResult free = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(GachaActivity.class.getName(), free.intent.getComponent().getClassName());
        assertEquals(0, free.intent.getIntExtra(app.getString(R.string.extra_gacha_count), -1));
        // An OK result from the free pull swaps in the charge panel, priced 20 for one pull and
        // 180 for ten.
        shadowOf(a).receiveResult(free.intent, Activity.RESULT_OK, null);
        // Drains what the result started, so started() below sees only new starts.
        while (shadowOf(a).getNextStartedActivity() != null) { }
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_gacha_charge).getVisibility());
        assertEquals("20", text(a, R.id.tv_gacha_coin_1));
        assertEquals("180", text(a, R.id.tv_gacha_coin_10));

        // 100 coins pay one pull of 20, not ten (nine times 20): the shortage offers the shop.
        click(a, "GACHARUN");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(1, i.getIntExtra(app.getString(R.string.extra_gacha_count), -1));
        click(a, "GACHARUNTEN");
        // No activity starts; the shortage dialog appears instead, and its no button opens the
        // shop.
        assertEquals(null, started(a));
        assertEquals(app.getString(R.string.dialog_gacha_shortage),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.udialog_tv_content_text)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.udialog_lay_no).performClick();
        assertEquals(PaymentActivity.class.getName(), started(a));

        // A second GACHA click hides the panel again.
        click(a, "GACHA");
        idle(1000);
        assertEquals(View.GONE, a.findViewById(R.id.lay_gacha).getVisibility());
        // MYCARD opens the card screen, flagged as coming from the detail screen, and finishes
        // this one.
        click(a, "MYCARD");
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra(app.getString(R.string.extra_book_detail_activity), false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void authorAndSeasonBooksSlideInAndOpenAnotherBook() {
        Application app = TestSupport.start();
        BookDetailActivity a = open(app, "1");
        click(a, "AUTHORBOOK");
        // The author list holds one other book.
        assertTrue(TestSupport.waitFor(() -> a.mList.size() == 1));
        assertEquals("새벽의 목격자", a.mList.get(0).strTitle);
        idle(1000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_authorbooklist_item).getVisibility());
        CenterLockHorizontalScrollview hv = a.findViewById(R.id.hv_authorbook);
        View row = ((android.view.ViewGroup) hv.getChildAt(0)).getChildAt(0);
        // Tapping the slider's first row reloads this screen with that book: its title, its three
        // chapters and the free icon.
        row.findViewById(R.id.lay_touch).performClick();
        assertTrue(TestSupport.waitFor(() -> text(a, R.id.tv_title).equals(" 새벽의 목격자 ") && chapters(a).getAdapter().getCount() == 3));
        assertEquals(R.drawable.free, leftIcon(a.findViewById(R.id.tv_title)));

        // Book 101 shows a season icon; its SEASON list holds one book, and the list header
        // switches to the season title.
        BookDetailActivity season = open(app, "101");
        assertEquals(View.VISIBLE, season.findViewById(R.id.iv_season).getVisibility());
        click(season, "SEASON");
        assertTrue(TestSupport.waitFor(() -> season.mList.size() == 1));
        assertEquals("일요 단편 2", season.mList.get(0).strTitle);
        assertEquals(app.getString(R.string.title_season_detail), text(season, R.id.tv_author_title));
    }

    @Test
    public void anUpgradedBookLosesItsOldFiles() throws Exception {
        Application app = TestSupport.start();
        // Writes a 100-byte file into book 1's resource folder, creating the folders first.
        File res = new File(UDefine.RES_PATH(app, "1"), "bg_cafe.png");
        res.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(res)) { out.write(new byte[100]); }
        String key = app.getString(R.string.pref_res_version, "1");

        // Files of the current version (1) stay and their size shows.
        UPreferences.setInt(app, key, 1);
        BookDetailActivity a = open(app, "1");
        assertTrue(res.exists());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_size).getVisibility());

        // Files kept under an older version are deleted.
        UPreferences.setInt(app, key, 0);
        BookDetailActivity b = open(app, "1");
        assertTrue(TestSupport.waitFor(() -> !res.exists() && b.findViewById(R.id.lay_size).getVisibility() == View.GONE));
        // After the cleanup the stored version is raised to 1 and a toast reports the update.
        assertEquals(1, UPreferences.getInt(app, key));
        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.toast_res_update), R.id.tv_custom_toast));
    }
}
