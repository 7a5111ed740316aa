package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.brivirio.TestSupport;
import com.brivirio.module.BillingModule;
import com.brivirio.secretlove.R;
import com.jijon.util.UPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    /** The shop as LogoActivity's CHARGE menu opens it, with its balance and products loaded. */
    static PaymentActivity open(Application app, int mode) {
        Intent intent = new Intent(app, PaymentActivity.class).putExtra(app.getString(R.string.extra_payment_startapp), false)
                .putExtra(app.getString(R.string.extra_payment_mode), mode);
        PaymentActivity a = TestSupport.launch(PaymentActivity.class, intent);
        TextView coin = a.findViewById(R.id.tv_coin);
        RecyclerView rv = a.findViewById(mode == 0 ? R.id.rv_payment : R.id.rv_free_link), links = a.findViewById(R.id.rv_free_link);
        // The balance reply (task 9) fills the SNS tiles; until then the balance shown is the one an earlier screen left.
        assertTrue(TestSupport.waitFor(() -> "100".equals(coin.getText().toString()) && rv.getAdapter() != null && links.getAdapter() != null));
        return a;
    }

    /**
     * A purchase as the Play Store hands it to the billing listener once paid. Only this test code
     * plays the store: the real billing library reports the store unavailable here.
     */
    /** Google Play reports a purchase, and test code marks its order paid on the stand-in server. */
    static void storePays(String sku, String order, int state) throws Exception {
        StubServer.PAID_ORDERS.add(order);
        playReports(sku, order, state);
    }

    /** Google Play reports a purchase that no store has vouched for. */
    static void playReports(String sku, String order, int state) throws Exception {
        String json = "{\"orderId\":\"" + order + "\",\"packageName\":\"com.brivirio.secretlove\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":" + state + ",\"purchaseToken\":\"token-" + order + "\"}";
        BillingModule.getInstance().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase(json, "signature")));
    }

    @Test
    public void productsOpenGooglePlayOrThePgPageAndNothingIsCreditedWithoutAStore() {
        Application app = TestSupport.start();
        PaymentActivity a = open(app, 0);
        TextView coin = a.findViewById(R.id.tv_coin);
        assertEquals("30", ((TextView) a.findViewById(R.id.tv_lips)).getText().toString());
        RecyclerView rv = a.findViewById(R.id.rv_payment);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.toast_inapp_disconnect), TestSupport.toast());

        // Google Play answers that it can't sell; a product with PG methods offers them after Play.
        TestSupport.item(rv, 2).performClick();
        assertEquals("coin_1000" + app.getString(R.string.toast_inapp_null), TestSupport.toast());
        TestSupport.item(rv, 0).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_choice).getVisibility());
        ListView pg = a.findViewById(R.id.lv_pg);
        assertEquals(4, pg.getAdapter().getCount());
        assertEquals("웹카드", pg.getAdapter().getItem(2));
        pg.performItemClick(null, 0, 0);
        assertEquals("coin_100" + app.getString(R.string.toast_inapp_null), TestSupport.toast());

        // A card payment opens the PG page in the app's web screen, a web card in the browser.
        pg.performItemClick(null, 1, 1);
        Intent web = TestSupport.next();
        assertEquals(WebFragmentActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("신용카드", web.getStringExtra(app.getString(R.string.extra_webview_title)));
        String url = web.getStringExtra(app.getString(R.string.extra_start_url));
        assertTrue(url, url.startsWith(app.getString(R.string.url_pg_charge) + "?device_enc=") && url.endsWith("&p_code=pg_coin_100&od_settle_case=card"));
        WebFragmentActivity page = TestSupport.launch(WebFragmentActivity.class, web);
        assertEquals(url, shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        TestSupport.item(rv, 0).performClick();
        pg.performItemClick(null, 2, 2);
        Intent browser = TestSupport.next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("&p_code=pg_coin_100&od_settle_case=wcard"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, a.findViewById(R.id.lay_choice).getVisibility());

        // Nothing was paid, so nothing was charged.
        TestSupport.settle(500);
        assertEquals("100", coin.getText().toString());
    }

    @Test
    public void aPaidPlayPurchaseIsCreditedOnceAndAOneStoreChargeIsNot() throws Exception {
        Application app = TestSupport.start();
        PaymentActivity a = open(app, 0);
        TextView coin = a.findViewById(R.id.tv_coin);

        storePays("coin_300", "GPA.1", 0);
        assertTrue(TestSupport.waitFor(() -> "430".equals(coin.getText().toString())));
        assertEquals(app.getString(R.string.payment_completed), TestSupport.toast());

        // The same order again: the server credits it no second time.
        storePays("coin_300", "GPA.1", 0);
        TestSupport.settle(800);
        assertEquals("430", coin.getText().toString());
        // A purchase no store vouched for is refused.
        playReports("coin_300", "GPA.forged", 0);
        TestSupport.settle(800);
        assertEquals("430", coin.getText().toString());
        // A product the server does not sell.
        storePays("coin_999", "GPA.2", 0);
        assertTrue(TestSupport.waitFor(() -> app.getString(R.string.toast_payment_error).equals(TestSupport.toast())));
        // A pending purchase is not sent before it is paid.
        storePays("coin_100", "GPA.3", 4);
        TestSupport.settle(800);
        assertEquals("430", coin.getText().toString());

        // At the next start, a ONE store charge left unfinished is sent again; unconfirmed, it is refused.
        int shown = TestSupport.toasts().size();
        UPreferences.setString(app, app.getString(R.string.pref_charge_payment_txid), "TX1");
        UPreferences.setString(app, app.getString(R.string.pref_charge_payment_uid), "1");
        PaymentActivity start = TestSupport.launch(PaymentActivity.class,
                new Intent(app, PaymentActivity.class).putExtra(app.getString(R.string.extra_payment_startapp), true));
        assertEquals(View.GONE, start.findViewById(R.id.lay_payment_background).getVisibility());
        assertTrue(TestSupport.waitFor(() -> TestSupport.toasts().subList(shown, TestSupport.toasts().size()).contains(app.getString(R.string.toast_payment_error))));
        TestSupport.settle(500);
        assertEquals("430", ((TextView) start.findViewById(R.id.tv_coin)).getText().toString());
    }

    @Test
    public void snsLinkRewardsOnlyAfterTheUserStayedAway() {
        Application app = TestSupport.start();
        UPreferences.setInt(app, app.getString(R.string.pref_review_event_time), 10000);
        ActivityController<PaymentActivity> c = Robolectric.buildActivity(PaymentActivity.class,
                new Intent(app, PaymentActivity.class).putExtra(app.getString(R.string.extra_payment_mode), 1)).setup();
        PaymentActivity a = c.get();
        TextView coin = a.findViewById(R.id.tv_coin);
        RecyclerView sns = a.findViewById(R.id.rv_free_link);
        assertTrue(TestSupport.waitFor(() -> "100".equals(coin.getText().toString()) && sns.getAdapter() != null));
        assertEquals(6, sns.getAdapter().getItemCount());
        ViewGroup open = TestSupport.item(sns, 0).findViewById(R.id.lay_on);
        assertEquals(View.VISIBLE, open.getVisibility());
        // The open reward invites the link.
        assertEquals("연동하기 ", ((TextView) open.getChildAt(0)).getText().toString());

        // Back too soon: no reward, only the hint.
        TestSupport.item(sns, 3).findViewById(R.id.lay_background).performClick();
        assertEquals(app.getString(R.string.url_youtube), TestSupport.next().getDataString());
        TestSupport.settle(300);
        c.pause().resume();
        assertEquals(app.getString(R.string.toast_sns_youtube), TestSupport.toast());
        TestSupport.settle(500);
        assertEquals("100", coin.getText().toString());

        // Away long enough: the reward comes and the tile turns off.
        UPreferences.setInt(app, app.getString(R.string.pref_review_event_time), 300);
        TestSupport.item(sns, 0).findViewById(R.id.lay_background).performClick();
        c.pause();
        TestSupport.settle(500);
        c.resume();
        // The balance request (task 9) goes out with the event (46) and may answer last, from before the
        // reward: the balance is checked on the next return.
        assertTrue(TestSupport.waitFor(() -> app.getString(R.string.toast_review_completed).equals(TestSupport.toast())));
        assertEquals(View.VISIBLE, TestSupport.item(sns, 0).findViewById(R.id.lay_off).getVisibility());
        assertEquals("", UPreferences.getString(app, app.getString(R.string.pref_event_sns_tag)));

        // A tile already rewarded only opens its link.
        TestSupport.item(sns, 0).findViewById(R.id.lay_background).performClick();
        assertEquals(app.getString(R.string.url_face), TestSupport.next().getDataString());
        c.pause();
        TestSupport.settle(500);
        c.resume();
        // The tile's promised 2 coins.
        assertEquals("2" + app.getString(R.string.use_count_coin_title), ((TextView) TestSupport.item(sns, 0).findViewById(R.id.tv_face_on)).getText().toString());
        assertTrue(TestSupport.waitFor(() -> "102".equals(coin.getText().toString())));
        TestSupport.settle(800);
        assertEquals("102", coin.getText().toString());
    }

    @Test
    public void freeChargeTilesOpenTheirOfferwallsAndPages() {
        Application app = TestSupport.start();
        PaymentActivity a = open(app, 1);
        RecyclerView tiles = a.findViewById(R.id.rv_free_charge);
        assertEquals(9, tiles.getAdapter().getItemCount());

        // Offerwalls that need the accounts permission ask for it first.
        TestSupport.item(tiles, 3).findViewById(R.id.lay_background).performClick();
        assertEquals("무료충전 이용시 주소록 권한허용이 필요합니다.", TestSupport.toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(9999, shadowOf(a).getLastRequestedPermission().requestCode);
        TestSupport.next();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        for (int i : new int[]{0, 1, 3, 4, 5, 6}) {
            TestSupport.item(tiles, i).findViewById(R.id.lay_background).performClick();
            TestSupport.settle(100);
            assertNull(TestSupport.next());
            assertFalse(a.isFinishing());
        }

        // The point exchange opens its page; the free-apps list is for devices before Android 11.
        TestSupport.item(tiles, 2).findViewById(R.id.lay_background).performClick();
        Intent page = TestSupport.next();
        assertEquals(WebFragmentActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(app.getString(R.string.extra_start_url)).startsWith(StubServer.BASE + "/change_lips?device_enc="));
        assertTrue(page.getBooleanExtra(app.getString(R.string.extra_full_secret_activity), false));
        TestSupport.item(tiles, 7).findViewById(R.id.lay_background).performClick();
        assertEquals("해당 단말기는 구글정책으로 인하여 지원하지 않습니다.", TestSupport.toast());
        assertNull(TestSupport.next());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            TestSupport.item(tiles, 7).findViewById(R.id.lay_background).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals(FreeAppActivity.class.getName(), TestSupport.next().getComponent().getClassName());
    }

    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        return null;
    }
}
