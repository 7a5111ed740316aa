/*
 * Launches the offerwall ad popup as the SDK would and checks every way out of it: what it shows,
 * whether it finishes, the last broadcast action it sends, and the date it keeps in the SDK's
 * shared preferences. popup builds the item and type extras, and lastBroadcast reads the newest
 * broadcast. The permission screen is never run; its result is handed back through the shadow
 * activity.
 */
package com.eltetec.offerwall.ad.ad_popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirio.TestSupport;
import com.brivirio.secretlove.R;
import com.eltetec.offerwall.EltetecOfferwall;
import com.eltetec.offerwall.ad.model.AdItem;
import com.eltetec.offerwall.ui.EltetecPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EltetecAdPopupActivityTest {

    /** The popup as the offerwall SDK starts it: its ad item and whether it is the open (or close) popup. */
    private static EltetecAdPopupActivity popup(Application app, String appKey, boolean open) {
        // The three image addresses lie under StubServer.BASE; the test waits below until one of
        // them has loaded into the popup's ImageView.
        AdItem item = new AdItem(appKey, "퍼즐 게임", StubServer.BASE + "/files/eltetec/icon.png",
                StubServer.BASE + "/files/eltetec/open.png", StubServer.BASE + "/files/eltetec/close.png");
        return TestSupport.launch(EltetecAdPopupActivity.class, new Intent(app, EltetecAdPopupActivity.class).putExtra("item", item).putExtra("type", open));
    }

    private static String lastBroadcast(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Broadcasts pile up across all the popups in the test, so only the last action is
        // returned, the one from the choice just made; before any broadcast the result is null.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void openAndClosePopupsShowTheAdAndReportTheChoice() {
        Application app = TestSupport.start();
        // Set up as the coin shop's offerwall tile sets the SDK up.
        EltetecOfferwall.getInstance().init(null, "YOUR_ELTETEC_PUB_KEY", "device");
        EltetecOfferwall.getInstance().setOrientation(false);
        EltetecOfferwall.getInstance().setOfferwallFullScreen(true);

        EltetecAdPopupActivity a = popup(app, "app1", true);
        assertFalse(a.isFinishing());
        assertEquals("퍼즐 게임", ((TextView) a.findViewById(R.id.text_eltetec_ad_popup_title)).getText().toString());
        assertEquals(app.getString(R.string.eltetec_ad_join), ((TextView) a.findViewById(R.id.text_eltetec_ad_popup_positive)).getText().toString());
        ImageView image = a.findViewById(R.id.image_eltetec_ad_popup_image);
        // The image is downloaded on another thread and set later, so the check waits for the
        // drawable instead of asserting at once.
        assertTrue(TestSupport.waitFor(() -> image.getDrawable() != null));
        // "Not today" keeps the day and reports the refusal.
        TextView negative = a.findViewById(R.id.text_eltetec_ad_popup_negative);
        assertEquals(app.getString(R.string.eltetec_ad_open_today_do_not_display), negative.getText().toString());
        negative.performClick();
        assertTrue(a.isFinishing());
        assertEquals("com.eltetec.offerwall.action.PRESSED_NEGATIVE", lastBroadcast(app));
        // Only a positive value is required here; 0 is the default returned when the key was never
        // written.
        assertTrue(app.getSharedPreferences("eltetec_offerwall", Context.MODE_PRIVATE).getLong("offerwall_ad_popup_date", 0) > 0);

        // Joining asks for the ads' permissions first; granted, the ad is joined.
        a = popup(app, "app1", false);
        assertEquals(app.getString(R.string.eltetec_ad_close), ((TextView) a.findViewById(R.id.text_eltetec_ad_popup_negative)).getText().toString());
        a.findViewById(R.id.text_eltetec_ad_popup_positive).performClick();
        // Without the two permissions, joining starts EltetecPermissionActivity for a result,
        // carrying the SDK's UserInfo. Robolectric only records that start, so the result is
        // passed back by hand.
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(EltetecPermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertNotNull(ask.getSerializableExtra("userInfo"));
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertEquals("com.eltetec.offerwall.action.PRESSED_POSITIVE", lastBroadcast(app));
        // Refused, the popup closes as closed.
        a = popup(app, "app1", false);
        // A click on the ad image also joins. A RESULT_CANCELED reply from the permission screen
        // ends the popup with PRESSED_CLOSE, not PRESSED_NEGATIVE.
        a.findViewById(R.id.image_eltetec_ad_popup_image).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
        assertEquals("com.eltetec.offerwall.action.PRESSED_CLOSE", lastBroadcast(app));
        // With the permissions held, joining needs no question.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
        a = popup(app, "app1", true);
        a.findViewById(R.id.text_eltetec_ad_popup_positive).performClick();
        assertTrue(a.isFinishing());
        assertEquals("com.eltetec.offerwall.action.PRESSED_POSITIVE", lastBroadcast(app));
        a = popup(app, "app1", true);
        // The close area of an open popup also reports PRESSED_CLOSE; whether it finishes is not
        // checked here.
        a.findViewById(R.id.layout_eltetec_ad_popup_close).performClick();
        assertEquals("com.eltetec.offerwall.action.PRESSED_CLOSE", lastBroadcast(app));

        // An ad without its app key is not shown.
        assertTrue(popup(app, "", true).isFinishing());
    }
}
