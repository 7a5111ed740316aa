/*
 * Test of the review list screen opened with a book id and title, run against the test server's
 * review_register endpoint. Posting 31 reviews first makes the first page exactly 30 rows, newest
 * first. Selecting the page's last row loads more. A send with only spaces is refused with a toast
 * and the text is kept in the box. A real text is sent, appears at the top with position 1, and
 * clears the box.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.brivirio.TestSupport;
import com.brivirio.data.ReviewData;
import com.brivirio.secretlove.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReviewListActivityTest {

    /** BookDetailActivity's REVIEW: the list pages by 30, a review is written and shown (the native ad: AdNativeControlTest). */
    @Test
    public void listsPagesAndWrites() throws Exception {
        Application app = TestSupport.start();
        // Thirty-one posts mean a full page of 30 plus one left over for the second load.
        for (int i = 1; i <= 31; i++) TestSupport.post("review_register", "dvid", "reader", "bid", "1", "review", "리뷰 " + i);
        Intent intent = new Intent(app, ReviewListActivity.class)
                .putExtra(app.getString(R.string.extra_bookid), "1")
                .putExtra(app.getString(R.string.extra_webview_title), "(리뷰) 비밀 연애");
        ReviewListActivity a = TestSupport.launch(ReviewListActivity.class, intent);
        ListView list = a.findViewById(R.id.lv_reviewlist);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 30));
        // Newest first: the last review posted, "리뷰 31", is row 0.
        assertEquals("리뷰 31", ((ReviewData) list.getAdapter().getItem(0)).strText);

        // Row 29 is the last one on the first page; selecting it and idling the main looper for
        // 100 ms lets the list ask for the next page.
        list.setSelection(29);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 32));
        assertEquals(2, ((ReviewData) list.getAdapter().getItem(31)).nPosition);
        TestSupport.settle(300);

        EditText write = a.findViewById(R.id.et_write);
        // Two spaces count as no text: the screen shows the toast and leaves the box as typed.
        write.setText("  ");
        a.findViewById(R.id.lay_send).performClick();
        assertTrue(TestSupport.waitFor(() -> "리뷰 내용을 입력해 주세요.".equals(TestSupport.toast())));
        assertEquals("  ", write.getText().toString());

        write.setText("재미있어요");
        a.findViewById(R.id.lay_send).performClick();
        // The count is only bounded from below because the list is reloaded after the send; the
        // wait ends when the new review is row 0.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() >= 30
                && "재미있어요".equals(((ReviewData) list.getAdapter().getItem(0)).strText)));
        assertEquals(1, ((ReviewData) list.getAdapter().getItem(0)).nPosition);
        assertEquals("리뷰가 등록되었습니다.", TestSupport.toast());
        // The box is cleared only after a successful send, unlike the refused blank text above.
        assertEquals("", write.getText().toString());
    }
}
