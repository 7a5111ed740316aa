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
import android.widget.ListView;
import android.widget.TextView;

import com.brivirio.TestSupport;
import com.brivirio.secretlove.R;
import com.brivirio.util.UAdDefine;
import com.brivirio.util.UDefine;
import com.jijon.util.UPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest {
    private Application app;
    private ActivityController<ViewerActivity> controller;
    private ViewerActivity v;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = TestSupport.start();
        // The looped background music never ends (Robolectric's player doubles its messages at each loop).
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ReflectionHelpers.<String>getField(ds, "dataSource").contains("bgm_") ? 3_600_000 : 1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        UPreferences.setInt(app, app.getString(R.string.pref_auto), -1);
    }

    /** Idles the main looper on a moving clock (typing, animations) until the condition holds. */
    private static boolean until(BooleanSupplier c) {
        for (int i = 0; i < 600; i++) {
            if (c.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(5); } catch (InterruptedException e) { return false; }
        }
        return c.getAsBoolean();
    }

    /** The book's detail screen, its chapter row tapped: the viewer it opens. */
    private void open(String bid, int row) {
        Intent intent = new Intent(app, BookDetailActivity.class);
        intent.putExtra(app.getString(R.string.extra_bookid), bid);
        BookDetailActivity detail = TestSupport.launch(BookDetailActivity.class, intent);
        ListView lv = detail.findViewById(R.id.lv_chapter);
        assertTrue(TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > row
                && detail.findViewById(R.id.pb_loading_data).getVisibility() == View.GONE));
        lv.performItemClick(null, row, row);
        Intent start = shadowOf(detail).getNextStartedActivity();
        while (shadowOf(detail).getNextStartedActivityForResult() != null) { }
        assertEquals(ViewerActivity.class.getName(), start.getComponent().getClassName());
        controller = Robolectric.buildActivity(ViewerActivity.class, start).setup();
        v = controller.get();
    }

    private View touch() {
        return v.findViewById(R.id.lay_viewer).findViewById(R.id.iv_touch);
    }

    private String msg() {
        return ((TextView) v.findViewById(R.id.tv_msg)).getText().toString();
    }

    private String name() {
        View n = v.findViewById(R.id.tv_name);
        return n.getVisibility() == View.VISIBLE ? ((TextView) n).getText().toString() : "";
    }

    /** Waits for the line to be typed out and shows it as "[name]text". */
    private String line() {
        assertTrue(until(() -> touch().getVisibility() == View.VISIBLE));
        return "[" + name() + "]" + msg();
    }

    /** Waits until the line shown, typed out, is the expected "[name]text". */
    private void see(String expected) {
        until(() -> touch().getVisibility() == View.VISIBLE && expected.equals("[" + name() + "]" + msg()));
        assertEquals(expected, line());
    }

    private void tap() {
        line();
        v.findViewById(R.id.lay_viewer).performClick();
    }

    private static boolean showing() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private Dialog dialog() {
        assertTrue(until(ViewerActivityTest::showing));
        return ShadowDialog.getLatestDialog();
    }

    private String dialogText() {
        return ((TextView) dialog().findViewById(R.id.udialog_tv_content_text)).getText().toString();
    }

    private void press(int id) {
        dialog().findViewById(id).performClick();
    }

    private ShadowActivity.IntentForResult started(Class<?> cls) {
        until(() -> shadowOf(v).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult r = shadowOf(v).getNextStartedActivityForResult();
        assertEquals(cls.getName(), r.intent.getComponent().getClassName());
        return r;
    }

    private boolean playing(String path) {
        for (ShadowMediaPlayer p : players)
            if (p.getState() == ShadowMediaPlayer.State.STARTED && DataSource.toDataSource(app, android.net.Uri.parse(path)).equals(p.getDataSource()))
                return true;
        return false;
    }

    private String extra(Intent i, int key) {
        return i.getStringExtra(app.getString(key));
    }

    @Test
    public void freeEpisodeWithChoiceAndMessageThenPaidNextChapterWithCallAndSms() {
        open("1", 0);
        see("[지우]안녕! 여기서 만나기로 했지?");
        // The episode's files were downloaded: the book's own and the shared ones.
        String res = UDefine.RES_PATH(app, "1"), shared = UDefine.SHARED_PATH(app);
        assertTrue(new File(res, "bg_cafe.png").exists() && new File(res, "bgm_love.mp3").exists());
        assertTrue(new File(shared, "gg_flower.png").exists());
        assertTrue(playing(res + "bgm_love.mp3"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_bg).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_cter).getVisibility());

        tap();
        see("[나]응, 오래 기다렸어?");
        assertTrue(playing(res + "eff_bell.mp3"));
        tap();
        see("[지우]뭐 마실래?");
        // Type 1: two choices; the second one's replies, then the story goes on.
        tap();
        assertEquals(View.VISIBLE, v.findViewById(R.id.lay_choice).getVisibility());
        TextView second = v.findViewById(R.id.bt_choice_horizontal_1);
        assertEquals("딸기 라떼", second.getText().toString());
        second.performClick();
        see("[지우]귀여워!");
        tap();
        see("[지우]오늘 즐거웠어. 나중에 문자할게!");
        tap();
        see("[]문자가 도착했다.");

        // Type 6: a received message opens the chat screen; its OK shows the reply.
        tap();
        assertEquals(app.getString(R.string.dialog_sms_receive, "지우"), dialogText());
        press(R.id.udialog_lay_ok);
        ShadowActivity.IntentForResult sms = started(SmsFragmentActivity.class);
        assertEquals(300, sms.requestCode);
        assertEquals(300, sms.intent.getIntExtra(app.getString(R.string.extra_activity_type), 0));
        assertEquals("1001", extra(sms.intent, R.string.extra_chapterid));
        assertEquals("4", extra(sms.intent, R.string.extra_cur_page));
        assertEquals("잘 들어갔어?", extra(sms.intent, R.string.extra_sms_reply));
        assertEquals(SmsFragmentActivity.SMS_EPISODE, extra(sms.intent, R.string.extra_sms_type));
        shadowOf(v).receiveResult(sms.intent, Activity.RESULT_OK, null);
        see("[나]응, 고마워.");
        tap();
        see("[]- 1화 끝 -");

        // The transcript lists every page, events marked.
        v.findViewById(R.id.iv_text_view).performClick();
        ListView lv = v.findViewById(R.id.lv_text);
        assertEquals(6, lv.getAdapter().getCount());
        assertEquals("【질문】 [지우]뭐 마실래?", lv.getAdapter().getItem(2));
        assertEquals("【문자】 문자가 도착했다.", lv.getAdapter().getItem(4));
        v.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.lay_text_list).getVisibility());

        // The end offers the next chapter; "auto" also turns auto-next on. It is paid: 10 of the 100 free coins.
        tap();
        assertEquals(app.getString(R.string.dialog_end_episode_next), dialogText());
        press(R.id.udialog_lay_three);
        assertTrue(UPreferences.getBoolean(app, app.getString(R.string.pref_option_auto)));
        see("[지우]어? 전화가 오네.");
        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.toast_coin_deduction), R.id.tv_custom_toast));
        assertEquals(90, UDefine.USER_COIN + UDefine.USER_FREE_COIN);
        assertEquals("1002", UPreferences.getString(app, app.getString(R.string.pref_book_chapter) + "1"));

        // Type 8: an incoming call; declining it picks the second choice.
        tap();
        see("[]전화가 온다.");
        tap();
        ShadowActivity.IntentForResult tel = started(TelFragmentActivity.class);
        assertEquals(500, tel.requestCode);
        assertEquals("call_jiu.mp3", extra(tel.intent, R.string.extra_sound_url));
        assertEquals("1", extra(tel.intent, R.string.extra_cur_page));
        shadowOf(v).receiveResult(tel.intent, Activity.RESULT_CANCELED, null);
        see("[지우]...바쁜가 보네.");
        tap();
        see("[지우]나한테 문자 보내 줄래?");

        // Type 5: send a message; replies follow in the chat, then its answer is read there too.
        tap();
        assertEquals(app.getString(R.string.dialog_sms_send, "지우"), dialogText());
        press(R.id.udialog_lay_no);
        sms = started(SmsFragmentActivity.class);
        assertEquals(100, sms.requestCode);
        assertEquals("보고 싶어.", extra(sms.intent, R.string.extra_sms_reply));
        shadowOf(v).receiveResult(sms.intent, Activity.RESULT_OK, null);
        see("[지우]나도!");
        for (int i = 0; i < 13 && !showing(); i++) tap();
        assertEquals(app.getString(R.string.dialog_sms_receive, "지우"), dialogText());
        press(R.id.udialog_lay_ok);
        sms = started(SmsFragmentActivity.class);
        assertEquals(200, sms.requestCode);
        shadowOf(v).receiveResult(sms.intent, Activity.RESULT_OK, null);
        see("[]- 2화 끝 -");

        // With auto-next on, the end loads chapter 3 at once: half price in the book's event.
        tap();
        see("[지우]나한테 직접 전화해 줄래?");
        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.toast_coin_half_deduction), R.id.tv_custom_toast));
        assertEquals(85, UDefine.USER_COIN + UDefine.USER_FREE_COIN);

        // Back: to the book's detail.
        v.onBackPressed();
        Intent detail = shadowOf(v).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", extra(detail, R.string.extra_bookid));
        assertTrue(v.isFinishing());
    }

    @Test
    public void forcedChoiceRepeatsSkipLogsAndAcceptedCallAndRandomReplies() {
        UPreferences.setInt(app, app.getString(R.string.pref_book_gauge) + "2", 7);
        open("2", 0);
        tap();
        see("[도윤]솔직하게 말해요.");
        // Type 2: only option q_index (1) moves on; the other one comes back to the question.
        tap();
        ((TextView) v.findViewById(R.id.bt_choice_horizontal_0)).performClick();
        see("[도윤]거짓말.");
        tap();
        see("[도윤]솔직하게 말해요.");
        tap();
        ((TextView) v.findViewById(R.id.bt_choice_horizontal_1)).performClick();
        see("[도윤]고마워요.");
        tap();
        see("[]멀리서 사이렌이 울린다.");
        tap();
        see("[도윤]연락처 좀 줘요.");

        // Past page 3 the next chapter can be skipped to; the episode log carries the gauge.
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_skip).getVisibility());
        v.findViewById(R.id.iv_skip).performClick();
        see("[도윤]새로운 단서가 나왔어요.");
        // Chapter 2 is free in the book's event.
        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.toast_coin_free_deduction), R.id.tv_custom_toast));
        assertEquals(100, UDefine.USER_COIN + UDefine.USER_FREE_COIN);

        // Type 8 answered: the first choice's replies.
        tap();
        tap();
        ShadowActivity.IntentForResult tel = started(TelFragmentActivity.class);
        assertEquals("call_doyun.mp3", extra(tel.intent, R.string.extra_sound_url));
        shadowOf(v).receiveResult(tel.intent, Activity.RESULT_OK, null);
        see("[도윤]지금 당장 와요.");
        tap();
        see("[도윤]어느 쪽으로 갈까요?");
        // Type 4: random replies until q_selection (2) taps.
        tap();
        line();
        assertTrue(msg().equals("이쪽이에요.") || msg().equals("아니, 저쪽!"));
        tap();
        line();
        assertTrue(msg().equals("이쪽이에요.") || msg().equals("아니, 저쪽!"));
        tap();
        see("[]- 2화 끝 -");

        // The logged gauge came back with the chapter list.
        UPreferences.setInt(app, app.getString(R.string.pref_book_gauge) + "2", 0);
        Intent intent = new Intent(app, BookDetailActivity.class);
        intent.putExtra(app.getString(R.string.extra_bookid), "2");
        TestSupport.launch(BookDetailActivity.class, intent);
        assertTrue(TestSupport.waitFor(() -> UPreferences.getInt(app, app.getString(R.string.pref_book_gauge) + "2") == 7));
    }

    @Test
    public void choiceCountedTwiceThenAdultChapterGoesThroughAuthToTheEnding() throws Exception {
        open("432", 0);
        tap();
        see("[하나]선택지를 골라 보세요.");
        // Type 3: option q_index (0) must be picked q_selection (2) times.
        String[] picks = {"0", "1", "0"};
        String[] replies = {"[하나]잘했어요!", "[하나]한 번 더 생각해 볼래요?", "[하나]잘했어요!"};
        for (int k = 0; k < 3; k++) {
            tap();
            v.findViewById(R.id.lay_choice).findViewWithTag(picks[k]).performClick();
            see(replies[k]);
            tap();
            if (k < 2) see("[하나]선택지를 골라 보세요.");
        }
        see("[하나]문자도 받을 수 있어요.");

        // The adult chapter: the server asks for auth; leaving the auth page closes the viewer.
        open("432", 1);
        ShadowActivity.IntentForResult auth = started(WebFragmentActivity.class);
        assertEquals(1100, auth.requestCode);
        assertEquals(app.getString(R.string.url_auth) + "?bid=432", extra(auth.intent, R.string.extra_start_url));
        assertTrue(auth.intent.getBooleanExtra(app.getString(R.string.extra_auth_activity), false));
        shadowOf(v).receiveResult(auth.intent, Activity.RESULT_CANCELED, null);
        assertTrue(v.isFinishing());

        // Confirmed on the auth page: the chapter is sent again and read to its ending.
        open("432", 1);
        auth = started(WebFragmentActivity.class);
        request("auth", "bid=432&confirm=Y");
        shadowOf(v).receiveResult(auth.intent, Activity.RESULT_OK, null);
        see("[하나]여기부터는 성인 인증이 필요한 이야기예요.");
        assertEquals(R.drawable.adult, shadowOf(((android.widget.ImageView) v.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
        tap();
        see("[]- 끝 -");
        tap();
        assertEquals(app.getString(R.string.dialog_endding), dialogText());
        press(R.id.udialog_lay_ok);
        assertTrue(v.isFinishing());
    }

    @Test
    public void paidCallThenShortCoinsGoToTheShopAndTryAgain() throws Exception {
        // Type 7: the call on option q_index costs 5 coins, then the phone screen.
        open("1", 2);
        tap();
        tap();
        ((TextView) v.findViewById(R.id.bt_choice_horizontal_0)).performClick();
        ShadowActivity.IntentForResult tel = started(TelFragmentActivity.class);
        assertEquals(400, tel.requestCode);
        assertEquals("call_jiu2.mp3", extra(tel.intent, R.string.extra_sound_url));
        shadowOf(v).receiveResult(tel.intent, Activity.RESULT_OK, null);
        see("[지우]목소리 들으니 좋다.");

        // 90 coins left, 116 for this chapter: the shop, where a coupon brings 30, and the chapter again.
        open("2", 2);
        assertEquals(app.getString(R.string.dialog_episode_shortage), dialogText());
        press(R.id.udialog_lay_no);
        assertEquals(PaymentActivity.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
        request("coupon", "code=WELCOME");
        controller.resume();
        see("[도윤]마지막으로 물어볼게요.");
        assertEquals(4, UDefine.USER_COIN + UDefine.USER_FREE_COIN);
        // Another screen and back: the chapter is not sent again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, v.findViewById(R.id.pb_loading).getVisibility());

        // 4 coins are short for the call: the shop, then the choices again.
        tap();
        tap();
        ((TextView) v.findViewById(R.id.bt_choice_horizontal_0)).performClick();
        assertEquals(app.getString(R.string.dialog_tel_shortage), dialogText());
        press(R.id.udialog_lay_no);
        assertEquals(PaymentActivity.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume();
        assertTrue(until(() -> v.findViewById(R.id.lay_choice).getVisibility() == View.VISIBLE));
        ((TextView) v.findViewById(R.id.bt_choice_horizontal_1)).performClick();
        see("[도윤]알겠어요, 문자로 해요.");
    }

    @Test
    public void autoAdvanceReadsOnUntilAChoiceAndAStoppedChapterCloses() {
        UPreferences.setInt(app, app.getString(R.string.pref_auto), 0);
        open("1", 0);
        assertTrue(until(() -> v.findViewById(R.id.lay_choice).getVisibility() == View.VISIBLE));
        assertEquals("아메리카노", ((TextView) v.findViewById(R.id.bt_choice_horizontal_0)).getText().toString());
        // The auto button cycles fast, off, slow.
        v.findViewById(R.id.iv_auto).performClick();
        assertEquals(-1, UPreferences.getInt(app, app.getString(R.string.pref_auto)));

        // A saved chapter the server no longer serves: its "stop" text, then the viewer closes.
        Intent intent = new Intent(app, BookDetailActivity.class);
        intent.putExtra(app.getString(R.string.extra_bookid), "1");
        BookDetailActivity detail = TestSupport.launch(BookDetailActivity.class, intent);
        assertTrue(TestSupport.waitFor(() -> ((ListView) detail.findViewById(R.id.lv_chapter)).getAdapter() != null));
        UPreferences.setString(app, app.getString(R.string.pref_book_chapter) + "1", "1009");
        detail.getWindow().getDecorView().findViewWithTag("PLAY").performClick();
        controller = Robolectric.buildActivity(ViewerActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        v = controller.get();
        assertEquals("없는 회차입니다.", dialogText());
        press(R.id.udialog_lay_ok);
        assertTrue(v.isFinishing());
    }

    @Test
    public void challengeBookShowsAdsEarnsAdPointsAndShowsAFullAdOnLeaving() throws Exception {
        UAdDefine.AD_NATIVE_USE = true;
        open("5", 0);
        see("[민재]안녕하세요, 제 첫 작품이에요.");
        assertTrue(until(() -> v.findViewById(R.id.lay_ad).getVisibility() == View.VISIBLE));
        TextView gauge = v.findViewById(R.id.tv_gauge);
        assertEquals("0/1000", gauge.getText().toString());
        // An ad watched (clicked, back after more than 4 s) earns points, more with ads on for a while.
        v.findViewById(R.id.lay_adview).findViewById(R.id.ad_headline).performClick();
        controller.pause();
        Thread.sleep(4100);
        controller.resume();
        assertTrue(until(() -> gauge.getText().toString().equals("200/1000")));

        // 1000 points (the rest earned in the chat room) bring the gift with the next episode.
        for (int k = 0; k < 4; k++) request("reg_ad_sms", "ad_headline=chat" + k + "&ad_calltoaction=go&ad_on=Y");
        open("5", 0);
        see("[민재]안녕하세요, 제 첫 작품이에요.");
        View gift = v.findViewById(R.id.iv_gift);
        assertEquals(View.VISIBLE, gift.getVisibility());
        gift.performClick();
        Intent attend = shadowOf(v).getNextStartedActivity();
        assertEquals(AttendPopupActivity.class.getName(), attend.getComponent().getClassName());
        assertEquals(2, attend.getIntExtra(app.getString(R.string.extra_attend_type), 0));
        // The gift spends them there; back in the viewer the points are asked for again.
        request("attend_ad_reg", "");
        controller.pause().resume();
        assertTrue(until(() -> gift.getVisibility() != View.VISIBLE));
        assertEquals("0/1000", ((TextView) v.findViewById(R.id.tv_gauge)).getText().toString());

        // Leaving shows the full-screen ad, then the book's detail.
        v.onBackPressed();
        assertTrue(until(v::isFinishing));
        assertEquals(BookDetailActivity.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
    }

    /** A request to the server for this device, as another screen of the app (or its web page) sends it. */
    private void request(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StubServer.BASE + "/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write((form + "&dvid=" + com.jijon.util.UUtil.getDevicesUUID(app)).getBytes("UTF-8"));
        c.getInputStream().readAllBytes();
    }
}
