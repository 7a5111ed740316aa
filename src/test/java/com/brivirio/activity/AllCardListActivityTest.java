/*
 * Exercises the card hub screen in a short landscape configuration: its banner strip of gachas,
 * the gacha panels a banner opens and the card tabs below. Balances and pull prices are written to
 * UDefine statics before launch, so what each panel offers follows from those numbers. tap scrolls
 * a RecyclerView position into view before clicking a child of its row, and inWindow checks that a
 * panel or button fits vertically on the 450 dp screen. Tapping the GACHA tag between steps closes
 * the open panel before the next banner is tapped.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.TestSupport;
import com.brivirio.data.CardData;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AllCardListActivityTest {

    static void tap(RecyclerView rv, int pos, int id) {
        // Scrolls first because findViewHolderForAdapterPosition returns null for a position with
        // no bound view; after the click the main looper is idled for one second so delayed work
        // posted by the click runs.
        rv.scrollToPosition(pos);
        TestSupport.waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static View tagged(android.app.Activity a, String tag) {
        // findViewWithTag matches tags with equals and returns the first match in depth-first
        // order, or null.
        return a.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** The view lies whole inside the window. */
    static void inWindow(android.app.Activity a, View v) {
        int[] at = new int[2];
        // getLocationInWindow fills at with x then y; only the vertical extent is checked against
        // the decor view's height, and a zero-height view fails.
        v.getLocationInWindow(at);
        assertTrue(v.getHeight() > 0 && at[1] >= 0 && at[1] + v.getHeight() <= a.getWindow().getDecorView().getHeight());
    }

    @Test
    @Config(qualifiers = "ko-w800dp-h450dp-land-mdpi")
    public void hubShowsBannersAndCardTabsAndOpensACard() {
        TestSupport.start();
        // The balance is 100 coins, all free, with pull prices of 20 and 60 for premium.
        UDefine.USER_COIN = 0;
        UDefine.USER_FREE_COIN = 100;
        UDefine.GACHA_COIN = 20;
        UDefine.GACHA_PREMIUM_COIN = 60;
        AllCardListActivity a = TestSupport.launch(AllCardListActivity.class, new Intent());
        RecyclerView banners = a.findViewById(R.id.rv_hori);
        assertTrue(TestSupport.waitFor(() -> banners.getAdapter().getItemCount() > 0 && banners.getChildCount() > 0));
        // The first banner is the combined gacha, so the book banner sits at position 1.
        assertEquals("콤보 카드 가챠", a.mGachaList.get(0).strTitle);

        // A book banner offers its first free pull.
        tap(banners, 1, R.id.lay_gacha);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_gacha).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_gacha_free).getVisibility());
        inWindow(a, a.findViewById(R.id.lay_gacha_free));
        tagged(a, "GACHAFREERUN").performClick();
        Intent pull = TestSupport.next();
        assertEquals(GachaActivity.class.getName(), pull.getComponent().getClassName());
        // The free pull is for book 1 and carries a gacha count of 0.
        assertEquals("1", pull.getStringExtra(a.getString(R.string.extra_bookid)));
        assertEquals(0, pull.getIntExtra(a.getString(R.string.extra_gacha_count), -1));
        // GachaActivityTest's check runs on the launched pull screen.
        GachaActivityTest.downloadStarted(TestSupport.launch(GachaActivity.class, pull));

        // The combined banner: ten premium pulls cost more than the balance, so the shop is offered.
        tagged(a, "GACHA").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(banners, 0, R.id.lay_gacha);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_gacha_combine).getVisibility());
        inWindow(a, tagged(a, "GACHACOMBINEPREMIUMRUNTEN"));
        tagged(a, "GACHACOMBINEPREMIUMRUNTEN").performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The dialog's no button is the one that leads to the shop.
        d.findViewById(R.id.udialog_lay_no).performClick();
        assertEquals(PaymentActivity.class.getName(), TestSupport.next().getComponent().getClassName());

        // Card tabs: all cards with the owned count, then the owned one opens in the card view.
        tagged(a, "GACHA").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tagged(a, "TAB1").performClick();
        RecyclerView grid = a.findViewById(R.id.rv_ver);
        TextView count = a.findViewById(R.id.tv_count);
        assertTrue(TestSupport.waitFor(() -> grid.getVisibility() == View.VISIBLE && a.mList.size() > 0));
        // The count reads owned over total: one of seven cards is owned.
        assertEquals("1 / 7", count.getText().toString());
        // TAB4 narrows the grid to owned cards, leaving the single one.
        tagged(a, "TAB4").performClick();
        assertTrue(TestSupport.waitFor(() -> "1 / 1".equals(count.getText().toString())));
        assertEquals(1, a.mList.size());
        tap(grid, 0, R.id.lay_card);
        Intent view = TestSupport.next();
        assertEquals(CardViewActivity.class.getName(), view.getComponent().getClassName());
        CardData card = view.getParcelableExtra(a.getString(R.string.extra_gacha_info));
        assertEquals("Y", card.strOpen);
        assertEquals("1", card.strBookID);
    }
}
