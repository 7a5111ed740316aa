/*
 * Robolectric tests of NickNameEditActivity in its edit and recommend modes against the stub
 * server's nickname store. Each test first registers a nickname for another device, so that name
 * counts as taken. send() types text, presses the button and waits for a new toast with the
 * expected text. fromMenu opens the editor the way the main screen's side menu does.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brivirio.TestSupport;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.jijon.util.UPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NickNameEditActivityTest {

    @After
    public void stopMain() { TestSupport.stopMain(); }

    private static void send(NickNameEditActivity a, String text, String toast) {
        // Counting toasts before the press means an earlier toast with the same text cannot
        // satisfy the wait, so repeated identical answers are each checked.
        int shown = TestSupport.toasts().size();
        ((EditText) a.findViewById(R.id.et_nickname)).setText(text);
        a.findViewById(R.id.lay_btn).performClick();
        assertTrue(text, TestSupport.waitFor(() -> TestSupport.toasts().size() > shown && toast.equals(TestSupport.toast())));
    }

    /**
     * Empties the start queue, taps the menu's NICKNAME entry and launches the intent that tap
     * started.
     */
    private static NickNameEditActivity fromMenu(LogoActivity logo) {
        while (TestSupport.next() != null) ;
        logo.getWindow().getDecorView().findViewWithTag("NICKNAME").performClick();
        return TestSupport.launch(NickNameEditActivity.class, TestSupport.next());
    }

    @Test
    public void editAnswersTakenEmptyAndChanged() {
        Application app = TestSupport.start();
        LogoActivity logo = TestSupport.startMain(app);
        // Registers the name for another device so this device's attempt is refused as taken.
        StubServer.get("/nickname_edit?dvid=another-device&nickname=" + URLEncoder.encode("보라", StandardCharsets.UTF_8));
        NickNameEditActivity a = fromMenu(logo);
        assertTrue(((EditText) a.findViewById(R.id.et_nickname)).getText().toString().startsWith("닉네임_"));
        assertEquals(app.getString(R.string.display_edit), ((TextView) a.findViewById(R.id.tv_edit)).getText().toString());

        send(a, "보라", app.getString(R.string.toast_nickname_edit_overlap));
        // A refused name can be sent again as it stands.
        send(a, "보라", app.getString(R.string.toast_nickname_edit_overlap));
        // Blank input is refused with the error toast, and the screen stays open.
        send(a, "  ", app.getString(R.string.toast_nickname_edit_error));
        assertFalse(a.isFinishing());
        send(a, "하늘", app.getString(R.string.toast_nickname_edit_success));
        assertTrue(TestSupport.waitFor(a::isFinishing));
        assertEquals("하늘", UPreferences.getString(app, app.getString(R.string.pref_user_nickname)));

        // Once set, a change costs coins.
        NickNameEditActivity again = fromMenu(logo);
        assertEquals(app.getString(R.string.btn_change, 20), ((TextView) again.findViewById(R.id.tv_edit)).getText().toString());
        send(again, "바다", app.getString(R.string.toast_nickname_edit_success));
        // The paid change took 20 of the 100 coins, counted over paid and free coins together.
        assertEquals(80, UDefine.USER_COIN + UDefine.USER_FREE_COIN);
    }

    @Test
    public void recommendAnswersUnknownMyselfAcceptedAndAlready() {
        Application app = TestSupport.start();
        TestSupport.startMain(app);
        StubServer.get("/nickname_edit?dvid=another-device&nickname=" + URLEncoder.encode("보라", StandardCharsets.UTF_8));
        // Recommend mode checks names against other devices rather than changing this one.
        Intent in = new Intent(app, NickNameEditActivity.class).putExtra(app.getString(R.string.extra_nickname_input_type), NickNameEditActivity.NICKNAME_RECOMMEND);
        NickNameEditActivity a = TestSupport.launch(NickNameEditActivity.class, in);
        send(a, "없는닉네임", app.getString(R.string.toast_recommend_noreommend));
        // Recommending one's own stored nickname is refused.
        send(a, UPreferences.getString(app, app.getString(R.string.pref_user_nickname)), app.getString(R.string.toast_recommend_myself));
        send(a, "보라", app.getString(R.string.toast_recommend_success));
        assertTrue(a.isFinishing());
        // An accepted recommendation finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // A fresh screen sent the same name is told the recommendation was already made.
        send(TestSupport.launch(NickNameEditActivity.class, in), "보라", app.getString(R.string.toast_recommend_already));
    }
}
