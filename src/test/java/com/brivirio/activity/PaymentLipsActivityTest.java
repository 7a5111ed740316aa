package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.TestSupport;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentLipsActivityTest {

    @Test
    public void lipsProductsBuyThroughPlayOrThePgAndAPaidPurchaseIsCredited() throws Exception {
        Application app = TestSupport.start();
        // As the chat screen opens it.
        PaymentLipsActivity a = TestSupport.launch(PaymentLipsActivity.class, new Intent(app, PaymentLipsActivity.class));
        RecyclerView rv = a.findViewById(R.id.rv_payment);
        assertTrue(TestSupport.waitFor(() -> rv.getAdapter() != null && UDefine.USER_FREE_LIPS == 30));
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.use_count_lips_title) + " 50", ((TextView) TestSupport.item(rv, 0).findViewById(R.id.tv_payment)).getText().toString());
        assertEquals(app.getString(R.string.toast_inapp_disconnect), TestSupport.toast());
        // The product card (the coin shop's too) shows its name and bonus beside the price.
        View card = TestSupport.item(rv, 1);
        assertTrue(card.findViewById(R.id.tv_payment).getWidth() > 0 && card.findViewById(R.id.tv_payment_help).getWidth() > 0);

        TestSupport.item(rv, 1).performClick();
        assertEquals("lips_200" + app.getString(R.string.toast_inapp_null), TestSupport.toast());
        TestSupport.item(rv, 0).performClick();
        ListView pg = a.findViewById(R.id.lv_pg);
        assertEquals(3, pg.getAdapter().getCount());
        pg.performItemClick(null, 1, 1);
        Intent web = TestSupport.next();
        assertEquals(WebFragmentActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(app.getString(R.string.extra_start_url)).endsWith("&p_code=pg_lips_50&od_settle_case=card"));
        TestSupport.item(rv, 0).performClick();
        pg.performItemClick(null, 2, 2);
        Intent browser = TestSupport.next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("&p_code=pg_lips_50&od_settle_case=bank"));
        TestSupport.settle(500);
        assertEquals(0, UDefine.USER_LIPS);

        // Paid in the store (played by this test): the server credits the lips.
        PaymentActivityTest.storePays("lips_50", "GPA.11", 0);
        // Credited, and the product list it reloads is in (a reply landing after the test would lay out in the next one's setup).
        assertTrue(TestSupport.waitFor(() -> UDefine.USER_LIPS == 50 && a.findViewById(R.id.lay_loading).getVisibility() == View.GONE));
        assertEquals(app.getString(R.string.payment_completed), TestSupport.toast());
    }
}
