package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivirio.TestSupport;
import com.brivirio.data.CardData;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GachaActivityTest {

    static Intent pull(Application app, String bid, int count, boolean premium) {
        Intent i = new Intent(app, GachaActivity.class);
        i.putExtra(app.getString(R.string.extra_bookid), bid);
        i.putExtra(app.getString(R.string.extra_gacha_count), count);
        if (premium) i.putExtra(app.getString(R.string.extra_gacha_premium), true);
        return i;
    }

    /** Waits for the pull, runs DownloadActivity as the app starts it and hands its result back; returns the cards. */
    static ArrayList<CardData> download(GachaActivity g) {
        ShadowActivity.IntentForResult req = downloadStarted(g);
        assertEquals(DownloadActivity.class.getName(), req.intent.getComponent().getClassName());
        ArrayList<CardData> cards = req.intent.getParcelableArrayListExtra(g.getString(R.string.extra_gacha_list));
        DownloadActivity d = TestSupport.launch(DownloadActivity.class, req.intent);
        assertTrue(TestSupport.waitFor(d::isFinishing));
        shadowOf(g).receiveResult(req.intent, shadowOf(d).getResultCode(), null);
        return cards;
    }

    /**
     * Waits until the screen starts the card download (request 800) and takes that start. Robolectric lists
     * every start, newest first: a shop opened earlier is no answer.
     */
    static ShadowActivity.IntentForResult downloadStarted(GachaActivity g) {
        assertTrue(TestSupport.waitFor(() -> shadowOf(g).peekNextStartedActivityForResult() != null
                && shadowOf(g).peekNextStartedActivityForResult().requestCode == 800));
        return shadowOf(g).getNextStartedActivityForResult();
    }

    /** Plays the animation until the again and back buttons show. */
    static void play(GachaActivity g) {
        for (int i = 0; i < 600 && g.findViewById(R.id.lay_button).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, g.findViewById(R.id.lay_button).getVisibility());
    }

    static int rewards(ArrayList<CardData> cards) {
        int n = 0;
        for (CardData c : cards) n += c.nCoin;
        return n;
    }

    static int stars(GachaActivity g) {
        int n = 0;
        for (int id : new int[]{R.id.iv_star_0, R.id.iv_star_1, R.id.iv_star_2, R.id.iv_star_3, R.id.iv_star_4}) {
            if (g.findViewById(id).getVisibility() == View.VISIBLE) n++;
        }
        return n;
    }

    @Test
    public void freeBookPullDownloadsTheCardAndShowsIt() {
        Application app = TestSupport.start();
        GachaActivity g = TestSupport.launch(GachaActivity.class, pull(app, "1", 0, false));
        ArrayList<CardData> cards = download(g);
        assertEquals(1, cards.size());
        CardData c = cards.get(0);
        assertEquals("1", c.strBookID);
        // The pull was free: the 100 coins of a new account stay, plus the card's reward.
        assertEquals(100 + c.nCoin, UDefine.USER_COIN + UDefine.USER_FREE_COIN);
        assertEquals("Y", c.strOpen);
        assertEquals(c.nSize, new File(UDefine.GACHA_PATH(app), c.strImage).length());
        if (!c.strSound.isEmpty()) assertEquals(c.nSoundSize, new File(UDefine.GACHA_PATH(app), c.strSound).length());

        play(g);
        assertEquals(c.nLevel, stars(g));
        assertEquals(View.VISIBLE, g.findViewById(R.id.iv_card).getVisibility());
        assertEquals(View.INVISIBLE, g.findViewById(R.id.iv_again).getVisibility());
        assertEquals("+ " + c.nCoin + " ", ((TextView) g.findViewById(R.id.tv_coin)).getText().toString());

        // The card opens the book's album; leaving reports the pull to the caller.
        g.findViewById(R.id.lay_card).performClick();
        Intent album = TestSupport.next();
        assertEquals(CardActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("1", album.getStringExtra(app.getString(R.string.extra_bookid)));
        g.findViewById(R.id.iv_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
    }

    @Test
    public void tenPullsAgainAndShortages() throws Exception {
        Application app = TestSupport.start();
        UDefine.GACHA_COIN = 20;
        UDefine.GACHA_PREMIUM_COIN = 60;
        // 1000 coins (+150 free) bought in the shop.
        PaymentActivity shop = PaymentActivityTest.open(app, 0);
        PaymentActivityTest.storePays("coin_1000", "GPA.t1", 0);
        assertTrue(TestSupport.waitFor(() -> UDefine.USER_COIN == 1000));
        shop.finish();

        // Ten total pulls for nine times the price; every card is animated in turn.
        GachaActivity g = TestSupport.launch(GachaActivity.class, pull(app, "", 10, false));
        ArrayList<CardData> cards = download(g);
        assertEquals(10, cards.size());
        // The price is taken and each card's coin reward is added.
        assertEquals(1250 - 180 + rewards(cards), UDefine.USER_COIN + UDefine.USER_FREE_COIN);
        play(g);
        assertEquals(View.VISIBLE, g.findViewById(R.id.iv_again).getVisibility());
        g.findViewById(R.id.lay_card).performClick();
        assertTrue(g.isFinishing());

        // A premium pull, then "again" while the balance covers it pulls once more.
        g = TestSupport.launch(GachaActivity.class, pull(app, "", 1, true));
        download(g);
        play(g);
        int left = UDefine.USER_COIN + UDefine.USER_FREE_COIN;
        g.findViewById(R.id.iv_again).performClick();
        cards = download(g);
        play(g);
        assertEquals(left - 60 + rewards(cards), UDefine.USER_COIN + UDefine.USER_FREE_COIN);

        // Short by the balance on record: the shortage dialog offers the shop.
        UDefine.USER_COIN = 0;
        UDefine.USER_FREE_COIN = 59;
        g.findViewById(R.id.iv_again).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(app.getString(R.string.dialog_gacha_shortage), ((TextView) d.findViewById(R.id.udialog_tv_content_text)).getText().toString());
        d.findViewById(R.id.udialog_lay_no).performClick();
        assertEquals(PaymentActivity.class.getName(), TestSupport.next().getComponent().getClassName());

        // Short by the server's balance (100 free coins on a fresh account): the same dialog, buttons back.
        TestSupport.start();
        UDefine.USER_FREE_COIN = 1000;
        GachaActivity poor = TestSupport.launch(GachaActivity.class, pull(app, "", 10, true));
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(app.getString(R.string.dialog_gacha_shortage),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.udialog_tv_content_text)).getText().toString());
        assertEquals(View.VISIBLE, poor.findViewById(R.id.lay_button).getVisibility());

        // A failed card download ends the screen through the error dialog; the pull itself counts.
        GachaActivity failed = TestSupport.launch(GachaActivity.class, pull(app, "2", 0, false));
        shadowOf(failed).receiveResult(downloadStarted(failed).intent, Activity.RESULT_CANCELED, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.udialog_lay_ok).performClick();
        assertTrue(failed.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(failed).getResultCode());
    }
}
