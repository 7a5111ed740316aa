package com.brivirio.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivirio.TestSupport;
import com.brivirio.activity.ReviewListActivity;
import com.brivirio.activity.SmsFragmentActivity;
import com.brivirio.activity.ViewerActivity;
import com.brivirio.data.BookInfoData;
import com.brivirio.secretlove.MyApplication;
import com.brivirio.secretlove.R;
import com.brivirio.util.UAdDefine;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdNativeControlTest {

    private static String headline(ViewGroup ads) {
        return ads.getChildCount() == 0 ? null : ((TextView) ads.getChildAt(0).findViewById(R.id.ad_headline)).getText().toString();
    }

    /** The device's ad points as the server counts them. */
    private static String adPoint(Application app) throws Exception {
        return post("/ad_point", "dvid=" + UUtil.getDevicesUUID(app));
    }

    @Test
    public void reviewAdsAreShownReportedWhenWatchedAndCoveredOnceRead() throws Exception {
        Application app = TestSupport.start();
        UAdDefine.AD_NATIVE_USE = true;
        // An existing user, as the viewer and chat replies store it: read ads are covered.
        UPreferences.setBoolean(app, app.getString(R.string.pref_ad_user_existing), true);
        // As the book detail's review button opens the list.
        Intent intent = new Intent(app, ReviewListActivity.class).putExtra(app.getString(R.string.extra_bookid), "1")
                .putExtra(app.getString(R.string.extra_webview_title), "(리뷰) 책");
        ActivityController<ReviewListActivity> c = Robolectric.buildActivity(ReviewListActivity.class, intent).setup();
        ViewGroup ads = c.get().findViewById(R.id.lay_adView);
        // Shown, and the reviews in with no further page on its way: a list reply sets the screen's read headlines
        // to the server's, so one still coming would drop a watch reported meanwhile.
        ListView reviews = c.get().findViewById(R.id.lv_reviewlist);
        assertTrue(TestSupport.waitFor(() -> headline(ads) != null && reviews.getCount() > 0 && !ReflectionHelpers.<Boolean>getField(c.get(), "isSendList")));
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The ad keeps its own height (one layout serves the review list, viewer and chat): the list beside it shows.
        assertTrue(TestSupport.waitFor(() -> ads.getHeight() > 0 && reviews.getHeight() > 0));
        // The touch mark leaves the call-to-action's text uncovered.
        View action = ads.findViewById(R.id.ad_call_to_action), touch = ads.findViewById(R.id.iv_touch);
        assertTrue(touch.getTop() >= action.getBottom() || touch.getRight() <= action.getLeft());

        // Each ad watched (clicked, away longer than the view time) is reported and the next one shown.
        String first = headline(ads);
        for (int watched = 1; watched <= 5; watched++) {
            String shown = headline(ads);
            assertEquals(View.GONE, ads.getChildAt(0).findViewById(R.id.rl_blanking).getVisibility());
            watch(ads, c, 1100);
            assertNotEquals(shown, headline(ads));
            assertTrue(pointsReach(app, watched * 100));
        }
        // All five read: the first comes round again, covered as read.
        assertEquals(first, headline(ads));
        assertEquals(View.VISIBLE, ads.getChildAt(0).findViewById(R.id.rl_blanking).getVisibility());
    }

    /** An ad clicked, then the user back after the given time away. */
    private static void watch(ViewGroup ads, ActivityController<?> host, long away) throws InterruptedException {
        ads.getChildAt(0).findViewById(R.id.ad_headline).performClick();
        host.pause();
        Thread.sleep(away);
        host.resume();
    }

    private static boolean pointsReach(Application app, int points) {
        return TestSupport.waitFor(() -> { try { return adPoint(app).contains("\"ad_point\":" + points); } catch (Exception e) { return false; } });
    }

    @Test
    public void viewerAndChatAdsAreShownAndOnlyAWatchedOneIsReported() throws Exception {
        Application app = TestSupport.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        UAdDefine.AD_NATIVE_USE = true;
        // The viewer of a CHALLENGE-zone book, as the book detail opens it (the viewer loads the chapters).
        JSONArray books = new JSONArray(post("/book_list", "dvid=" + UUtil.getDevicesUUID(app) + "&genre_code=CHAL&mode=GENERAL&page=1"));
        BookInfoData book = MyApplication.getInstance().setBookInfo(books).get(0);
        assertEquals("CHALLENGE", book.strZoneCode);
        Intent viewer = new Intent(app, ViewerActivity.class).putExtra(app.getString(R.string.extra_bookinfo), book)
                .putExtra(app.getString(R.string.extra_bookid), book.strBookID).putExtra(app.getString(R.string.extra_chapterid), book.strStartChapterID)
                .putExtra(app.getString(R.string.extra_cter_name), book.strCterName).putExtra(app.getString(R.string.extra_endding), book.strEnding)
                .putExtra(app.getString(R.string.extra_locale_code), "kr").putExtra(app.getString(R.string.extra_sms_use), book.strSms);
        ActivityController<ViewerActivity> v = Robolectric.buildActivity(ViewerActivity.class, viewer).setup();
        ViewGroup ads = v.get().findViewById(R.id.lay_adview);
        assertTrue(TestSupport.waitFor(() -> headline(ads) != null));
        // The episode in: the viewer knows the user is an existing one (the gauge shows).
        assertTrue(TestSupport.waitFor(() -> v.get().findViewById(R.id.lay_rguage).getVisibility() == View.VISIBLE));
        String shown = headline(ads);
        // Back at once: no points, the same ad stays.
        watch(ads, v, 0);
        assertEquals("광고화면을 바로 종료하면 광고포인트가 적립되지 않습니다.", TestSupport.toast());
        assertEquals(shown, headline(ads));
        TestSupport.settle(500);
        assertTrue(adPoint(app).contains("\"ad_point\":0"));
        // Watched for the viewer's view time: reported (task 73), the next ad shown.
        watch(ads, v, 4100);
        assertTrue(pointsReach(app, 200));
        assertNotEquals(shown, headline(ads));

        // The chat room, as the book detail's chat button opens it.
        Intent chat = new Intent(app, SmsFragmentActivity.class).putExtra(app.getString(R.string.extra_activity_type), 100)
                .putExtra(app.getString(R.string.extra_bookid), "1").putExtra(app.getString(R.string.extra_chapterid), "0")
                .putExtra(app.getString(R.string.extra_cur_page), "0").putExtra(app.getString(R.string.extra_cter_name), "지우")
                .putExtra(app.getString(R.string.extra_sms_reply), "").putExtra(app.getString(R.string.extra_sms_use), "Y")
                .putExtra(app.getString(R.string.extra_sms_type), SmsFragmentActivity.SMS_CHATTING);
        ActivityController<SmsFragmentActivity> s = Robolectric.buildActivity(SmsFragmentActivity.class, chat).setup();
        assertTrue(TestSupport.waitFor(() -> s.get().findViewById(R.id.lay_adview) != null && headline(s.get().findViewById(R.id.lay_adview)) != null));
        ViewGroup chatAds = s.get().findViewById(R.id.lay_adview);
        // The messages show below the ad, none covered.
        assertTrue(TestSupport.waitFor(() -> chatAds.getHeight() > 0 && s.get().findViewById(R.id.lv_smslist).getTop() == chatAds.getBottom()));
        shown = headline(chatAds);
        watch(chatAds, s, 4100);
        assertTrue(pointsReach(app, 300));
        assertNotEquals(shown, headline(chatAds));
    }

    private static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
