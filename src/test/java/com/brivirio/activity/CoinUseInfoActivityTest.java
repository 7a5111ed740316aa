/*
 * Tests the coin history screen against StubServer. Each test first posts records for this device
 * straight to the server, then opens CoinUseInfoActivity with the charge or use type. The charge
 * test posts 55 purchases and scrolls to the end, checking that a second page loads once and no
 * third. The use test records two nickname changes and expects one paid row. The post helper tags
 * every form with the device id that the app also sends, so both sides see the same records.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivirio.TestSupport;
import com.brivirio.secretlove.R;
import com.jijon.util.UUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import server.StubServer;

/** The coin charge and use histories (tasks 18 and 19) as my page opens them, paged by 50. */
@RunWith(RobolectricTestRunner.class)
public class CoinUseInfoActivityTest {
    private Application app;

    @Test
    public void chargeHistoryPagesUntilAShortPage() throws Exception {
        app = TestSupport.start();
        // 55 store purchases, as a paid Play purchase reports them (orders this test marks paid).
        for (int k = 1; k <= 55; k++) {
            // Order ids run from "GPA.test-1" to "GPA.test-55". Each is added to PAID_ORDERS
            // before its coin_charge post.
            String order = "GPA.test-" + k;
            StubServer.PAID_ORDERS.add(order);
            // signed_data is URL-encoded JSON naming the product, the order and purchaseState 0.
            post("coin_charge", "product_id=coin_100&orderid=" + order + "&signed_data="
                    + URLEncoder.encode("{\"productId\":\"coin_100\",\"orderId\":\"" + order + "\",\"purchaseState\":0}", "UTF-8"));
        }
        CoinUseInfoActivity history = open(CoinUseInfoActivity.COIN_INFO_CHARGE);
        assertEquals("충전 내역", ((TextView) history.findViewById(R.id.tv_title)).getText().toString().trim());
        ListView list = history.findViewById(R.id.lv_coin);
        // The first page holds 50 of the 55 rows.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 50));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("코인 100개", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("100", ((TextView) row.findViewById(R.id.tv_coin)).getText().toString());

        // Scrolling near the end asks for page 2; its 5 rows are the last, so the end asks no more.
        View loading = history.findViewById(R.id.pb_loading);
        scrollToEnd(list);
        // The loading bar shows as soon as the end is reached, before page 2 arrives.
        assertEquals(View.VISIBLE, loading.getVisibility());
        // 50 + 5 = 55 rows, and the bar hides again when the page lands.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 55 && loading.getVisibility() == View.GONE));
        scrollToEnd(list);
        // Page 2 had fewer than 50 rows, so reaching the end again starts no request and the bar
        // stays hidden.
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void useHistoryListsSpendings() throws Exception {
        app = TestSupport.start();
        post("nickname_edit", "nickname=" + URLEncoder.encode("첫이름", "UTF-8"));
        post("nickname_edit", "nickname=" + URLEncoder.encode("두번째", "UTF-8"));
        CoinUseInfoActivity history = open(CoinUseInfoActivity.COIN_INFO_USE);
        assertEquals("사용 내역", ((TextView) history.findViewById(R.id.tv_title)).getText().toString().trim());
        ListView list = history.findViewById(R.id.lv_coin);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 1)); // the first nickname is free
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("닉네임 변경", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The second nickname change costs 20 coins.
        assertEquals("20", ((TextView) row.findViewById(R.id.tv_coin)).getText().toString());
        // The close control is found by its "FINISH" tag rather than by id.
        history.getWindow().getDecorView().findViewWithTag("FINISH").performClick();
        assertTrue(history.isFinishing());
    }

    private CoinUseInfoActivity open(int type) {
        Intent intent = new Intent(app, CoinUseInfoActivity.class).putExtra(app.getString(R.string.extra_coin_info_type), type);
        return TestSupport.launch(CoinUseInfoActivity.class, intent);
    }

    /**
     * setSelection alone does not move the list. The measure and layout pass at a fixed 480×800
     * applies it, and the activity's end-of-list check needs that pass.
     */
    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE + "/" + path).openConnection();
        c.setDoOutput(true);
        // The output stream is closed before the response code is read, so the whole form is sent
        // first.
        try (OutputStream out = c.getOutputStream()) {
            out.write(("dvid=" + UUtil.getDevicesUUID(app) + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        // Reads the response body to the end and discards it.
        c.getInputStream().readAllBytes();
    }
}
