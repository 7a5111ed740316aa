/*
 * Tests the book list screen in its genre and search modes. openGenre reaches a genre list the way
 * the main screen does: it clears the cached genre data, launches through RemoteStartActivity into
 * the logo screen, waits for the genre icons to be tagged, and clicks the icon whose tag equals
 * the code. The THEMA genre has one tab per weekday and the stub server names its books by day, so
 * expected titles are built from today's Calendar day. Search mode rejects a single letter and
 * loads results in pages of twenty as the list scrolls to its end.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.TestSupport;
import com.brivirio.data.BookInfoData;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookListActivityTest {

    /** The titles the list shows, in order. */
    private static List<String> titles(BookListActivity a) {
        List<String> l = new ArrayList<>();
        for (BookInfoData b : a.mList) l.add(b.strTitle);
        return l;
    }

    private static RecyclerView list(BookListActivity a) {
        return a.findViewById(R.id.rv_fragment_recyclerview);
    }

    /** The main screen's genre icon tagged with the code, clicked: the book list it opens. */
    private static BookListActivity openGenre(Application app, String code) {
        // Clearing the cache makes the wait below hold off until the logo screen has loaded genre
        // data again.
        UDefine.GENRE_LIST_DATA = null;
        TestSupport.launch(RemoteStartActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        LogoActivity logo = TestSupport.launch(LogoActivity.class, TestSupport.next());
        // One-element array so the lambda can hand back the icon it found.
        View[] icon = new View[1];
        assertTrue(TestSupport.waitFor(() -> {
            // Scans lay_icon_0 to lay_icon_11, only once genre data is loaded; if several icons
            // carry the code, the last one wins.
            for (int i = 0; i < 12 && UDefine.GENRE_LIST_DATA != null; i++) {
                View v = logo.findViewById(app.getResources().getIdentifier("lay_icon_" + i, "id", app.getPackageName()));
                if (code.equals(v.getTag())) icon[0] = v;
            }
            return icon[0] != null;
        }));
        // Drains the intents started so far, so next() after the click returns the book list
        // intent.
        while (TestSupport.next() != null) { }
        icon[0].performClick();
        Intent intent = TestSupport.next();
        assertEquals(BookListActivity.class.getName(), intent.getComponent().getClassName());
        return TestSupport.launch(BookListActivity.class, intent);
    }

    @Test
    public void themaGenreOpensOnTodaysTabSwitchesTabsAndOpensABook() {
        Application app = TestSupport.start();
        BookListActivity a = openGenre(app, "THEMA");
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one indexes the
        // seven-letter day string that starts with Sunday; a Wednesday (4) gives 3.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        String day = "일월화수목금토".substring(today, today + 1);
        assertTrue(TestSupport.waitFor(() -> a.mList.size() == 3));
        assertEquals(List.of(day + "요 단편 1", day + "요 단편 2", day + "요 단편 3"), titles(a));
        for (int i = 0; i < 7; i++) {
            View tab = a.findViewById(app.getResources().getIdentifier("lay_tab_" + i, "id", app.getPackageName()));
            assertEquals(View.VISIBLE, tab.getVisibility());
            // Only today's tab is selected.
            assertEquals(i == today, tab.isSelected());
        }

        // Tomorrow's tab, wrapping Saturday (6) round to Sunday (0).
        int other = (today + 1) % 7;
        View otherTab = a.findViewById(app.getResources().getIdentifier("lay_tab_" + other, "id", app.getPackageName()));
        otherTab.performClick();
        String otherDay = "일월화수목금토".substring(other, other + 1);
        assertTrue(TestSupport.waitFor(() -> a.mList.size() == 3 && titles(a).get(0).startsWith(otherDay)));
        assertTrue(otherTab.isSelected());

        // A row opens the book's detail with the book in the intent.
        assertTrue(TestSupport.waitFor(() -> list(a).getChildCount() > 0));
        list(a).getChildAt(0).findViewById(R.id.lay_item).performClick();
        Intent detail = TestSupport.next();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        BookInfoData book = detail.getParcelableExtra(app.getString(R.string.extra_bookinfo));
        assertEquals(otherDay + "요 단편 1", book.strTitle);
        // Reading with a default of true means a missing extra_voice extra fails, not only a true
        // one.
        assertFalse(detail.getBooleanExtra(app.getString(R.string.extra_voice), true));
    }

    @Test
    public void tabTappedWhileTodaysPageLoadsShowsThatTabsBooks() {
        Application app = TestSupport.start();
        BookListActivity a = openGenre(app, "THEMA");
        // DAY_OF_WEEK % 7 is today's index plus one, with Saturday's 7 wrapping to 0.
        int other = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7; // tomorrow
        View otherTab = a.findViewById(app.getResources().getIdentifier("lay_tab_" + other, "id", app.getPackageName()));
        otherTab.performClick(); // today's reply has not been handled yet
        String otherDay = "일월화수목금토".substring(other, other + 1);
        assertTrue(TestSupport.waitFor(() -> a.mList.size() == 3 && titles(a).get(0).startsWith(otherDay)));
        assertTrue(otherTab.isSelected());
    }

    @Test
    public void voicePreviewPlaysAndTheRowOpensTheBook() {
        Application app = TestSupport.start();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player reports a duration of 1000 ms with no preparation delay, and each created
        // shadow is collected.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        BookListActivity a = openGenre(app, "ROMA");
        assertTrue(TestSupport.waitFor(() -> a.mList.size() == 1 && list(a).getChildCount() == 1));
        assertEquals("비밀 연애", a.mList.get(0).strTitle);
        View play = list(a).getChildAt(0).findViewById(R.id.iv_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowMediaPlayer voice = null;
        // The last collected player in the STARTED state is taken as the preview.
        for (ShadowMediaPlayer p : players) if (p.getState() == ShadowMediaPlayer.State.STARTED) voice = p;
        assertNotNull(voice);
        // Its source must be book 1's preview file on the stub server.
        assertEquals(DataSource.toDataSource(app, Uri.parse(StubServer.BASE + "/files/book/1/preview.mp3")), voice.getDataSource());

        // The row opens the book's detail, which loads its chapters from the book it is handed.
        list(a).getChildAt(0).findViewById(R.id.lay_item).performClick();
        BookDetailActivity detail = TestSupport.launch(BookDetailActivity.class, TestSupport.next());
        assertTrue(TestSupport.waitFor(() -> ((ListView) detail.findViewById(R.id.lv_chapter)).getCount() == 3));
    }

    @Test
    public void searchNeedsTwoLettersAndPagesToTheEnd() {
        Application app = TestSupport.start();
        Intent intent = new Intent(app, BookListActivity.class);
        intent.putExtra(app.getString(R.string.extra_genre_mode), "search");
        intent.putExtra(app.getString(R.string.extra_genre_title), app.getString(R.string.search_title));
        BookListActivity a = TestSupport.launch(BookListActivity.class, intent);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_search).getVisibility());
        EditText et = a.findViewById(R.id.et_search);

        // One letter is rejected with a toast, and the list stays empty.
        et.setText("단");
        a.onSearchClicked(null);
        TestSupport.settle(300);
        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.search_two_letters), R.id.tv_custom_toast));
        assertTrue(a.mList.isEmpty());

        et.setText("단편");
        a.onSearchClicked(null);
        // The first page holds 20 books; scrolling to the last row loads one more, making 21.
        assertTrue(TestSupport.waitFor(() -> a.mList.size() == 20));
        list(a).scrollToPosition(19);
        assertTrue(TestSupport.waitFor(() -> a.mList.size() == 21));
        // Scrolling to row 20 of 21 loads nothing more, so the results end there.
        list(a).scrollToPosition(20);
        TestSupport.settle(300);
        assertEquals(21, a.mList.size());
    }
}
