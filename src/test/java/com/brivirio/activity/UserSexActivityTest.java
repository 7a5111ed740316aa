/*
 * Robolectric test of the sex prompt: the main screen opens UserSexActivity after its notices,
 * picking FEMALE shows a toast, finishes the prompt and sends the answer to the stub server, and a
 * second start of the main screen does not prompt again.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.brivirio.TestSupport;
import com.jijon.util.UUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserSexActivityTest {

    @After
    public void stopMain() { TestSupport.stopMain(); }

    /** The sex prompt the main screen opened after its notices, or null. */
    private static Intent prompt() {
        TestSupport.settle(1500);
        Intent found = null;
        // Drains every intent the app started during the settle, keeping the last one aimed at
        // UserSexActivity, so other screens opened with it are skipped.
        for (Intent i; (i = TestSupport.next()) != null; )
            if (i.getComponent().getClassName().equals(UserSexActivity.class.getName())) found = i;
        return found;
    }

    @Test
    public void promptSendsTheChoiceOnceAndIsNotAskedAgain() {
        Application app = TestSupport.start();
        String dvid = UUtil.getDevicesUUID(app);
        StubServer.get("/agreement?dvid=" + dvid);
        TestSupport.startMain(app);
        Intent asked = prompt();
        assertNotNull(asked);

        UserSexActivity sex = TestSupport.launch(UserSexActivity.class, asked);
        sex.getWindow().getDecorView().findViewWithTag("FEMALE").performClick();
        assertEquals("당신은 여성이군요", TestSupport.toast());
        assertTrue(sex.isFinishing());
        // The save runs in the background, so this polls until the server's init_app answer for
        // this device carries is_sex "N".
        assertTrue(TestSupport.waitFor(() -> StubServer.get("/init_app?dvid=" + dvid).contains("\"is_sex\":\"N\"")));

        TestSupport.startMain(app);
        // The answer is already stored, so the main screen's second start must not open the
        // prompt.
        assertNull(prompt());
    }
}
