/*
 * Drives UDialog through the Android Dialog it shows, found with ShadowDialog.getLatestDialog, and
 * records each code passed to the click listener in order, so a code reported twice or a wrong
 * code shows in the list.
 */
package com.brivirio.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.brivirio.secretlove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UDialogTest {

    /** A button reaches the listener once, with its own code; only the back key reports BUTTON_CANCEL. */
    @Test
    public void buttonReportsOnlyItsOwnCode() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> got = new ArrayList<>();
        UDialog ud = new UDialog(a);
        ud.setUDialogClickListener((d, nButton) -> got.add(nButton));
        ud.setCancel(true);
        ud.setText("?");
        ud.setButton("Y", "N");
        ud.showDialog();
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.findViewById(R.id.udialog_lay_yes).performClick();
        // Idling the main looper runs anything the click posted before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(UDialog.BUTTON_YES), got);
        assertEquals(false, shown.isShowing());

        // The same UDialog is shown a second time, and the listener set once still records the
        // second result after the first.
        ud.showDialog();
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(UDialog.BUTTON_YES, UDialog.BUTTON_CANCEL), got);
    }
}
