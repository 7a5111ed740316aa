/*
 * Robolectric test of the review event screen, which decides everything from four preference
 * values (coin count, title, text and a time value). With no offer stored, the screen closes at
 * once. With the offer stored, a tap on the write button opens the store page. A pause and resume
 * then stands for coming back from the store, and the stored time value decides the outcome: a
 * reminder toast while it is 60000, a finished screen with the coins credited once it is 0. A
 * later screen then reports a duplicate instead of paying again.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.brivirio.TestSupport;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.jijon.util.UPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Nothing starts the review event and nothing writes its offer: the test writes the offer and starts it directly. */
@RunWith(RobolectricTestRunner.class)
public class ReviewEventActivityTest {

    @Test
    public void reviewInTheStoreEarnsCoinsOnce() throws Exception {
        Application app = TestSupport.start();
        // Before any preference is written, setup alone must leave the screen finishing, so an
        // unset offer never shows.
        assertTrue(Robolectric.buildActivity(ReviewEventActivity.class).setup().get().isFinishing());
        UPreferences.setInt(app, app.getString(R.string.pref_review_event_coin), 10);
        UPreferences.setString(app, app.getString(R.string.pref_review_event_title), "리뷰 이벤트");
        UPreferences.setString(app, app.getString(R.string.pref_review_event_text), "리뷰를 쓰면 코인 10개!");
        // With the time value at 60000, the return from the store below leaves the screen open and
        // only shows the write-review toast.
        UPreferences.setInt(app, app.getString(R.string.pref_review_event_time), 60000);

        ActivityController<ReviewEventActivity> c = Robolectric.buildActivity(ReviewEventActivity.class).setup();
        ReviewEventActivity a = c.get();
        assertEquals("리뷰 이벤트", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        a.findViewById(R.id.tv_review_write).performClick();
        Intent store = TestSupport.next();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        TestSupport.settle(300);
        // The pause and resume play the user leaving for the store and coming back, which is when
        // the screen checks the outcome.
        c.pause().resume();
        assertEquals(app.getString(R.string.toast_review_write), TestSupport.toast());
        assertFalse(a.isFinishing());

        // With the time value set to 0, the same tap, store trip and return now count as a
        // completed review.
        UPreferences.setInt(app, app.getString(R.string.pref_review_event_time), 0);
        a.findViewById(R.id.tv_review_write).performClick();
        TestSupport.settle(300);
        c.pause().resume();
        assertTrue(TestSupport.waitFor(a::isFinishing));
        assertEquals(app.getString(R.string.toast_review_completed), TestSupport.toast());
        // Paid and free coins together must come to 110 once the offer's 10 coins are added.
        assertEquals(110, UDefine.USER_COIN + UDefine.USER_FREE_COIN);

        // A fresh screen after the reward closes with the duplicate toast, so the 10 coins are
        // earned only once.
        ReviewEventActivity again = Robolectric.buildActivity(ReviewEventActivity.class).setup().get();
        again.findViewById(R.id.tv_review_write).performClick();
        assertTrue(TestSupport.waitFor(again::isFinishing));
        assertEquals(app.getString(R.string.toast_review_duplicate), TestSupport.toast());
    }
}
