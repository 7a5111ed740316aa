/*
 * Robolectric tests of the card album and the card view. The first test makes a free gacha pull
 * for book "1" and keeps the pulled card's nGID. It then opens the album, checks which cards are
 * open and downloaded, taps cards, backs out, and reuses the intent the album started to drive
 * CardViewActivity. The second test builds a card from JSON and opens the card view, which fetches
 * the missing sound and image from StubServer and loops the voice. It then swaps in a second voice
 * while the first plays.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.TestSupport;
import com.brivirio.data.BookInfoData;
import com.brivirio.data.CardData;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;

import server.StubServer;

/** The card album (CardActivity) and the card view (CardViewActivity). */
@RunWith(RobolectricTestRunner.class)
public class CardActivityTest {

    /**
     * Builds the album intent for a book id. The BookInfoData carries only strBookID, and the same
     * id also goes in as a plain string extra. The detail-screen flag is set true; the back-press
     * check in the first test expects BookDetailActivity afterwards.
     */
    static Intent album(Application app, String bid) {
        BookInfoData book = new BookInfoData();
        book.strBookID = bid;
        Intent i = new Intent(app, CardActivity.class);
        i.putExtra(app.getString(R.string.extra_bookinfo), book);
        i.putExtra(app.getString(R.string.extra_bookid), bid);
        i.putExtra(app.getString(R.string.extra_book_detail_activity), true);
        return i;
    }

    @Test
    public void albumDownloadsOwnedCardsAndOpensThemInTheCardView() throws Exception {
        Application app = TestSupport.start();
        // The book's free pull; its card files are left for the album to fetch.
        GachaActivity g = TestSupport.launch(GachaActivity.class, GachaActivityTest.pull(app, "1", 0, false));
        // Peeking leaves the started intent queued, so the next line can still take it and read
        // the pulled card list.
        assertTrue(TestSupport.waitFor(() -> shadowOf(g).peekNextStartedActivityForResult() != null));
        CardData pulled = TestSupport.next().<CardData>getParcelableArrayListExtra(app.getString(R.string.extra_gacha_list)).get(0);
        int gid = pulled.nGID;

        CardActivity a = TestSupport.launch(CardActivity.class, album(app, "1"));
        // Waits for a dialog to appear, then for the adapter and at least one laid-out row, so
        // mList is filled before it is read.
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        RecyclerView rv = a.findViewById(R.id.rv_card);
        assertTrue(TestSupport.waitFor(() -> rv.getAdapter() != null && rv.getChildCount() > 0));
        // Book "1" has four cards in this data.
        assertEquals(4, a.mList.size());
        int owned = -1;
        for (int i = 0; i < a.mList.size(); i++) {
            CardData c = a.mList.get(i);
            // Only the pulled card is marked "Y" and has its image file in GACHA_PATH; every other
            // card is "N" with no file, so the album fetched owned cards only.
            assertEquals(c.nGID == gid ? "Y" : "N", c.strOpen);
            assertEquals(c.nGID == gid, new File(UDefine.GACHA_PATH(app), c.strImage).exists());
            if (c.nGID == gid) owned = i;
        }
        // Any card other than the owned one will do: if owned is 2, closed is 0; if owned is 0,
        // closed is 1.
        int closed = owned == 0 ? 1 : 0;
        AllCardListActivityTest.tap(rv, closed, R.id.lay_touch);
        // A tap on a closed card starts nothing.
        assertNull(TestSupport.next());
        AllCardListActivityTest.tap(rv, owned, R.id.lay_touch);
        Intent view = TestSupport.next();
        assertEquals(CardViewActivity.class.getName(), view.getComponent().getClassName());
        CardData card = view.getParcelableExtra(app.getString(R.string.extra_gacha_info));
        assertEquals(gid, card.nGID);

        // Back returns to the book's detail screen it came from.
        a.onBackPressed();
        // Back both finishes the album and starts the detail screen, which carries the same book
        // id.
        assertTrue(a.isFinishing());
        Intent back = TestSupport.next();
        assertEquals(BookDetailActivity.class.getName(), back.getComponent().getClassName());
        BookInfoData book = back.getParcelableExtra(app.getString(R.string.extra_bookinfo));
        assertEquals("1", book.strBookID);
        // A book without cards goes straight back.
        CardActivity empty = TestSupport.launch(CardActivity.class, album(app, "432"));
        // Book "432" has no cards, so the album finishes on its own; the wait polls isFinishing.
        assertTrue(TestSupport.waitFor(empty::isFinishing));
        assertEquals(BookDetailActivity.class.getName(), TestSupport.next().getComponent().getClassName());

        // The card view: title and text, no image (the file stays encrypted), the orientation toggle.
        CardViewActivity v = TestSupport.launch(CardViewActivity.class, view);
        assertEquals(card.strTitle, ((TextView) v.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(card.strText, ((TextView) v.findViewById(R.id.tv_text)).getText().toString());
        // Gives the image load time to run; the drawable still stays null afterwards.
        TestSupport.settle(200);
        assertNull(((ImageView) v.findViewById(R.id.iv_card)).getDrawable());
        v.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // the manifest's
        // Each onChangeClicked flips between sensor landscape and sensor portrait. lay_help is
        // shown in landscape and hidden in portrait, checked in both directions.
        v.onChangeClicked(null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, v.getRequestedOrientation());
        assertEquals(View.GONE, v.findViewById(R.id.lay_help).getVisibility());
        v.onChangeClicked(null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, v.getRequestedOrientation());
        assertEquals(View.VISIBLE, v.findViewById(R.id.lay_help).getVisibility());
    }

    @Test
    public void cardViewFetchesAMissingVoiceAndLoopsIt() throws Exception {
        Application app = TestSupport.start();
        CardData card = new CardData();
        // gid 3 of book "1", with a sound and an image both served from StubServer's /files/card/
        // folder. Neither file exists locally yet.
        card.setData(new JSONObject("{\"gid\":3,\"bid\":\"1\",\"title\":\"밤의 지우\",\"image\":\"card_3.png\",\"snd\":\"card_3.mp3\","
                + "\"url\":\"" + StubServer.BASE + "/files/card/\",\"imgurl\":\"" + StubServer.BASE + "/files/card/\",\"is_charge\":\"Y\"}"));
        File snd = new File(UDefine.GACHA_PATH(app), card.strSound);
        // Registers the local path the player will be given: 1000 ms long with no preparation
        // delay. Without this info Robolectric's player has nothing to prepare for that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UDefine.GACHA_PATH(app) + card.strSound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent i = new Intent(app, CardViewActivity.class);
        i.putExtra(app.getString(R.string.extra_gacha_info), card);
        CardViewActivity v = TestSupport.launch(CardViewActivity.class, i);
        // A dialog is showing right after launch, while the downloads run.
        assertTrue(ShadowDialog.getLatestDialog() != null);
        // Done once the sound file has bytes and the dialog is no longer showing.
        assertTrue(TestSupport.waitFor(() -> snd.length() > 0 && !ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(new File(UDefine.GACHA_PATH(app), card.strImage).exists());
        // mUMediaPlayer is private, so it is read by reflection.
        Field f = CardViewActivity.class.getDeclaredField("mUMediaPlayer");
        f.setAccessible(true);
        UMediaPlayer player = (UMediaPlayer) f.get(v);
        assertTrue(TestSupport.waitFor(player::isPlaying));

        // Another voice asked for while one plays takes its place. As on a device, a call in a
        // state that doesn't allow it leaves the player in its error state.
        shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "mPlayer")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // card_4.mp3 is never downloaded; only the registered media info lets the player prepare
        // it.
        String next = UDefine.GACHA_PATH(app) + "card_4.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(next), new ShadowMediaPlayer.MediaInfo(1000, 0));
        player.play(next, false);
        // The switch counts as done when the player is playing and reports the new path as its
        // URL.
        assertTrue(TestSupport.waitFor(() -> player.isPlaying() && next.equals(player.getPlayUrl())));
    }
}
