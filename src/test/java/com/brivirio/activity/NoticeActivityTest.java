/*
 * Robolectric tests for the notice popups that the main screen opens from the stub server's notice
 * list. notices() collects the NoticeActivity intents the main screen started. Each test then
 * launches them itself or builds its own NoticeData. tap() clicks the notice image and returns the
 * intent the click started, and the test checks that against the expected screen, the extras, the
 * server log and the per-notice "closed today" preference. Both helpers read the same queue of
 * started intents from TestSupport.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brivirio.TestSupport;
import com.brivirio.data.NoticeData;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.State;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    /**
     * Runs after every test so that a main screen started by one test is stopped before the next
     * test starts its own.
     */
    @After
    public void stopMain() { TestSupport.stopMain(); }

    /** The notices the main screen opened, in the order shown on screen (topmost first). */
    private static List<Intent> notices() {
        // Only NoticeActivity intents are kept; every other intent started while settling is
        // drained from the queue and dropped.
        List<Intent> l = new ArrayList<>();
        TestSupport.settle(1500);
        for (Intent i; (i = TestSupport.next()) != null; )
            if (i.getComponent().getClassName().equals(NoticeActivity.class.getName())) l.add(i);
        return l;
    }

    /**
     * The queue is drained before the click, so the intent returned is the one the click caused,
     * or null if it started nothing.
     */
    private static Intent tap(NoticeActivity n) {
        while (TestSupport.next() != null) ;
        n.findViewById(R.id.iv_notice).performClick();
        return TestSupport.next();
    }

    /**
     * A Korean-locale landscape screen, 800 by 450 dp at mdpi.
     */
    @Test
    @Config(qualifiers = "ko-w800dp-h450dp-land-mdpi")
    public void noticeShowsItsImageLogsTheTapAndClosesForToday() {
        Application app = TestSupport.start();
        String dvid = UUtil.getDevicesUUID(app);
        // Requests /agreement for this device's id from the stub server before the main screen
        // starts.
        StubServer.get("/agreement?dvid=" + dvid);
        TestSupport.startMain(app);
        List<Intent> shown = notices();
        // The stub server serves two notices, and the topmost one has NID "1".
        assertEquals(2, shown.size());
        String key = app.getString(R.string.extra_notice_data);
        assertEquals("1", ((NoticeData) shown.get(0).getParcelableExtra(key)).strNID);

        NoticeActivity first = TestSupport.launch(NoticeActivity.class, shown.get(0));
        ImageView image = first.findViewById(R.id.iv_notice);
        assertTrue(TestSupport.waitFor(() -> image.getDrawable() != null));
        // On the start's landscape screen the image leaves room for the close bar.
        assertTrue(image.getHeight() > 0);
        AllCardListActivityTest.inWindow(first, AllCardListActivityTest.tagged(first, "FINISH"));
        Intent book = tap(first);
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("1", book.getStringExtra(app.getString(R.string.extra_bookid)));
        // The tap is also checked on the server side: the stub server's log for this device must
        // come to hold a notice_log entry with nid 1.
        assertTrue(TestSupport.waitFor(() -> StubServer.get("/_logs?dvid=" + dvid).contains("notice_log {nid=1}")));

        // The second notice's link is no known kind, so its type routes it.
        NoticeActivity second = TestSupport.launch(NoticeActivity.class, shown.get(1));
        Intent free = tap(second);
        assertEquals(PaymentActivity.class.getName(), free.getComponent().getClassName());
        // Payment mode 1 is the mode PaymentActivityTest.open uses to show the free-link tiles.
        assertEquals(1, free.getIntExtra(app.getString(R.string.extra_payment_mode), 0));
        second.findViewById(R.id.rcb_today_close).performClick();
        assertTrue(second.isFinishing());
        // The today-close choice is stored per notice: the key is pref_today_close_day formatted
        // with NID "2", and the value is today's day from UUtil.getDay.
        assertEquals(UUtil.getDay(app), UPreferences.getInt(app, app.getString(R.string.pref_today_close_day, "2")));

        // A second start of the main screen must skip notice "2", which was closed for today, and
        // keep notice "1".
        TestSupport.startMain(app);
        shown = notices();
        assertEquals(1, shown.size());
        assertEquals("1", ((NoticeData) shown.get(0).getParcelableExtra(key)).strNID);
    }

    @Test
    public void initAfterTheTitleStillShowsTheNotices() {
        Application app = TestSupport.start();
        StubServer.get("/agreement?dvid=" + UUtil.getDevicesUUID(app));
        // The agreement is marked as accepted up front, so the start passes straight through
        // LogoActivity.
        UPreferences.setBoolean(app, app.getString(R.string.pref_agreement), true);
        // Cleared so that the wait below can see the genre list arrive after the lock is released.
        UDefine.GENRE_LIST_DATA = null;
        ActivityController<LogoActivity> c;
        // The server answers nothing while its state is held: the title ends before init comes.
        synchronized (State.class) {
            c = Robolectric.buildActivity(LogoActivity.class, new Intent(app, LogoActivity.class)).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The touch-me prompt is visible, which shows the title sequence ended while the
            // server was still silent.
            assertEquals(View.VISIBLE, c.get().findViewById(R.id.iv_touchme).getVisibility());
        }
        // Once the lock is released, init completes; its notices must still open even though the
        // title is already over.
        assertTrue(TestSupport.waitFor(() -> UDefine.GENRE_LIST_DATA != null));
        assertEquals(2, notices().size());
        c.pause();
    }

    @Test
    public void eachKindOfLinkOpensItsScreen() {
        Application app = TestSupport.start();
        // Each row gives the notice type, the link, and the expected target class. A null class
        // means a Play Store market intent, and an empty class means no intent at all.
        String[][] cases = {
                {"", "https://example.org/event", WebFragmentActivity.class.getName()},
                {"", "link://7", DetailTextActivity.class.getName()},
                {"", "genrelink://ROMA", BookListActivity.class.getName()},
                {"", "gachalink://2", BookDetailActivity.class.getName()},
                {"", "authorlink://3", BookDetailActivity.class.getName()},
                {"", "smslink://1", SmsFragmentActivity.class.getName()},
                {"HISTORY", "history", MenuDetailActivity.class.getName()},
                {"CHARGE", "charge", PaymentActivity.class.getName()},
                {"TOTALGACHA", "gacha", AllCardListActivity.class.getName()},
                {"MARKET", "com.example.puzzle", null},
                {"OTHER", "other", ""}};
        for (String[] c : cases) {
            NoticeData data = new NoticeData();
            data.strNID = "9";
            data.strType = c[0];
            data.strTitle = "알림";
            data.strLink = c[1];
            data.strImage = "";
            Intent in = new Intent(app, NoticeActivity.class).putExtra(app.getString(R.string.extra_notice_data), data);
            Intent out = tap(TestSupport.launch(NoticeActivity.class, in));
            if (c[2] == null) assertEquals(Uri.parse("market://details?id=com.example.puzzle"), out.getData());
            else if (c[2].isEmpty()) assertNull(out);
            else assertEquals(c[1], c[2], out.getComponent().getClassName());
            if (c[1].startsWith("genrelink")) assertEquals("ROMA", out.getStringExtra(app.getString(R.string.extra_genre_code)));
            if (c[1].startsWith("gachalink")) assertEquals("gachalink://", out.getStringExtra(app.getString(R.string.extra_book_sub)));
            if (c[1].startsWith("smslink")) assertEquals("1", out.getStringExtra(app.getString(R.string.extra_bookid)));
        }
    }
}
