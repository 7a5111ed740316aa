/*
 * Robolectric test of the free-app offers screen, run through one account from start to end. The
 * offers are loaded from the stub server and show their reward. Tapping an offer that is not
 * installed shows a help dialog and then the store page. Faking an install and pausing and
 * resuming the screen turns the row into a claim button. A claim pays once, and a repeated claim
 * is refused. row forces a layout so list rows exist, and install registers a launcher activity in
 * the shadow package manager.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivirio.TestSupport;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FreeAppActivityTest {

    private static View row(ListView lv, int position) {
        // A ListView creates no child views until it is measured and laid out; a fixed 1000×2000
        // size leaves room for both rows.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1000, 2000);
        // The child index equals the adapter position only because the list is never scrolled.
        return lv.getChildAt(position);
    }

    private static void install(Application app, String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // An activity with a MAIN/LAUNCHER filter is what a launcher query for the package finds,
        // so the screen sees the app as installed.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void offersLeadToTheStoreAndAnInstalledAppIsRewardedOnce() throws Exception {
        Application app = TestSupport.start();
        // As the coin shop's free-apps tile opens it.
        ActivityController<FreeAppActivity> c = Robolectric.buildActivity(FreeAppActivity.class, new Intent(app, FreeAppActivity.class)).setup();
        FreeAppActivity a = c.get();
        ListView lv = a.findViewById(R.id.lv_free_app);
        assertTrue(TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
        TextView reward = row(lv, 0).findViewById(R.id.tv_coin);
        // The first offer pays 10 coins, shown as the number followed by the coin-title string.
        assertEquals("10" + app.getString(R.string.use_count_coin_title), reward.getText().toString());

        // Not installed: the help, then the store page.
        row(lv, 0).findViewById(R.id.lay_board).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("설치 후 실행하면 코인 10개를 드려요.", ((TextView) help.findViewById(R.id.udialog_tv_content_text)).getText().toString());
        help.findViewById(R.id.udialog_lay_no).performClick();
        // The store link is the market URI for the offer's package name.
        assertEquals("market://details?id=com.example.puzzle", TestSupport.next().getDataString());

        // Installed: back on the list, a tap claims the reward; a second tap is refused by the server.
        install(app, "com.example.puzzle");
        // Resuming makes the screen check installed apps again, which is what switches the row to
        // the claim text.
        c.pause().resume();
        assertTrue(TestSupport.waitFor(() -> app.getString(R.string.freeapp_btn).equals(((TextView) row(lv, 0).findViewById(R.id.tv_coin)).getText().toString())));
        row(lv, 0).findViewById(R.id.lay_button).performClick();
        // Two taps in a row: the server pays the first claim and answers the second as a
        // duplicate.
        row(lv, 0).findViewById(R.id.lay_button).performClick();
        assertTrue(TestSupport.waitFor(() -> TestSupport.toasts().contains(app.getString(R.string.toast_free_app_duplicate))
                && lv.getAdapter().getCount() == 1));
        assertTrue(TestSupport.toasts().contains(app.getString(R.string.toast_free_app_success)));
        // 110 = the 100 coins of a new account plus the offer's 10.
        assertEquals(110, UDefine.USER_COIN + UDefine.USER_FREE_COIN);

        // The last offer claimed: the list is empty.
        install(app, "com.example.thriller");
        c.pause().resume();
        assertTrue(TestSupport.waitFor(() -> app.getString(R.string.freeapp_btn).equals(((TextView) row(lv, 0).findViewById(R.id.tv_coin)).getText().toString())));
        // On an installed offer a tap on the board also claims the reward, as the empty list that
        // follows shows.
        row(lv, 0).findViewById(R.id.lay_board).performClick();
        assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE));
        // This offer pays lips, so it is checked on the lip totals rather than on coins.
        assertEquals(35, UDefine.USER_LIPS + UDefine.USER_FREE_LIPS);
    }
}
