package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brivirio.TestSupport;
import com.brivirio.data.ReviewData;
import com.brivirio.secretlove.R;
import com.brivirio.util.UAdDefine;
import com.jijon.util.UUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReviewListActivityTest {

    /** BookDetailActivity's REVIEW: the list pages by 30, a review is written and shown, a closed native ad is reported. */
    @Test
    public void listsPagesWritesAndReportsTheAd() throws Exception {
        Application app = TestSupport.start();
        String dvid = UUtil.getDevicesUUID(app);
        for (int i = 1; i <= 31; i++) TestSupport.post("review_register", "dvid", "reader", "bid", "1", "review", "리뷰 " + i);
        UAdDefine.AD_NATIVE_USE = true;
        Intent intent = new Intent(app, ReviewListActivity.class)
                .putExtra(app.getString(R.string.extra_bookid), "1")
                .putExtra(app.getString(R.string.extra_webview_title), "(리뷰) 비밀 연애");
        ActivityController<ReviewListActivity> c = Robolectric.buildActivity(ReviewListActivity.class, intent).setup();
        ReviewListActivity a = c.get();
        ListView list = a.findViewById(R.id.lv_reviewlist);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 30));
        assertEquals("리뷰 31", ((ReviewData) list.getAdapter().getItem(0)).strText);

        list.setSelection(29);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 32));
        assertEquals(2, ((ReviewData) list.getAdapter().getItem(31)).nPosition);

        EditText write = a.findViewById(R.id.et_write);
        write.setText("  ");
        a.findViewById(R.id.lay_send).performClick();
        assertTrue(TestSupport.waitFor(() -> "리뷰 내용을 입력해 주세요.".equals(TestSupport.toast())));
        assertEquals("  ", write.getText().toString());

        write.setText("재미있어요");
        a.findViewById(R.id.lay_send).performClick();
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 30
                && "재미있어요".equals(((ReviewData) list.getAdapter().getItem(0)).strText)));
        assertEquals(1, ((ReviewData) list.getAdapter().getItem(0)).nPosition);
        assertEquals("리뷰가 등록되었습니다.", TestSupport.toast());
        assertEquals("", write.getText().toString());

        FrameLayout ad = a.findViewById(R.id.lay_adView);
        assertTrue(TestSupport.waitFor(() -> ad.findViewById(R.id.ad_call_to_action) != null));
        ad.findViewById(R.id.ad_call_to_action).performClick();
        c.pause();
        Thread.sleep(1100);
        c.resume();
        assertTrue(TestSupport.waitFor(() -> ask("ad_point", dvid).contains("\"ad_point\":100")));
    }

    static String ask(String path, String dvid) {
        try { return TestSupport.post(path, "dvid", dvid); } catch (Exception e) { return ""; }
    }
}
