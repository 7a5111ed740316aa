/*
 * Tests the support form against StubServer. The first test waits for the help text, attaches a
 * photo through the choice dialog, gallery pick and crop, fills the fields, sends, and confirms
 * the server's /cs page for this device lists the inquiry. The second test sends with fields
 * missing and checks nothing arrives, then sends an address the server refuses and expects the
 * load-error dialog with the form still open. Private helpers find controls by view tag and read
 * or press buttons of the latest UDialog.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivirio.TestSupport;
import com.brivirio.secretlove.R;
import com.jijon.util.UUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.StubServer;

/** The support form (help text 59, send 58 with an optional photo); nothing starts it, so it runs directly. */
@RunWith(RobolectricTestRunner.class)
public class CsActivityTest {
    private Application app;
    private CsActivity cs;

    @Test
    public void sendsInquiryWithPhoto() throws Exception {
        open();
        // The help text only becomes visible once its content has loaded.
        assertTrue(TestSupport.waitFor(() -> cs.findViewById(R.id.tv_help).getVisibility() == View.VISIBLE));
        assertTrue(((TextView) cs.findViewById(R.id.tv_help)).getText().toString().startsWith("문의는 평일"));

        // The photo: the choice dialog, the gallery, then the crop that writes cs_thumb.jpg.
        tag("IMAGE");
        // In the photo choice dialog, the "no" button leads to the gallery pick.
        dialogButton(R.id.udialog_lay_no);
        ShadowActivity shadow = shadowOf(cs);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked content URI is backed by the bytes of /files/cs/photo.png, fetched from
        // StubServer and registered with the shadow content resolver.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        try (InputStream in = new URL(StubServer.BASE + "/files/cs/photo.png").openStream()) {
            shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(in.readAllBytes()));
        }
        // Returning the picked URI makes the activity start a crop whose output file ends in
        // cs_thumb.jpg.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertTrue(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().endsWith("cs_thumb.jpg"));
        // The crop result carries no data; only RESULT_OK is returned.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        ((Spinner) cs.findViewById(R.id.sp_type)).setSelection(1);
        fill(R.id.et_book, "비밀 연애");
        fill(R.id.et_email, "reader@example.com");
        fill(R.id.et_text, "3화 이미지가 보이지 않아요");
        tag("SEND");
        assertTrue(TestSupport.waitFor(() -> dialogText().equals(app.getString(R.string.dialog_cs_ok))));
        dialogButton(R.id.udialog_lay_ok);
        assertTrue(cs.isFinishing());
        String page = fetch("/cs?dvid=" + UUtil.getDevicesUUID(app));
        // The server's record of the inquiry ends with "(사진 첨부)", which shows the photo went along
        // with the text.
        assertTrue(page, page.contains("3화 이미지가 보이지 않아요 (사진 첨부)"));
    }

    @Test
    public void requiredFieldsAndRefusedSend() throws Exception {
        open();
        // Sends twice: first with every field empty, then with only the text filled in.
        tag("SEND");
        fill(R.id.et_text, "문의합니다");
        tag("SEND");
        TestSupport.settle(300);
        // After 300 ms neither send has reached the server.
        assertFalse(fetch("/cs?dvid=" + UUtil.getDevicesUUID(app)).contains("문의합니다"));

        // The server refuses an address it can't answer: an error dialog, and the form stays open.
        fill(R.id.et_email, "reader-at-example");
        tag("IMAGE"); // leaves the photo choice in the dialog
        // Closing the choice dialog matters: otherwise it is still the latest showing dialog, and
        // the wait below would pass at once without the error dialog.
        ShadowDialog.getLatestDialog().dismiss();
        tag("SEND");
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(app.getString(R.string.dialog_data_load_error), dialogText());
        dialogButton(R.id.udialog_lay_ok);
        // Pressing OK on the error dialog leaves the form open.
        assertFalse(cs.isFinishing());
    }

    private void open() {
        app = TestSupport.start();
        cs = TestSupport.launch(CsActivity.class, new Intent(app, CsActivity.class));
    }

    private void tag(String tag) {
        // Controls are found by their view tag in the window's decor view.
        cs.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    private void fill(int id, String text) {
        ((EditText) cs.findViewById(id)).setText(text);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText() {
        // Returns "" while no dialog is showing, so a wait can poll this without a null dialog
        // failing it.
        return dialog() == null || !dialog().isShowing() ? "" : ((TextView) dialog().findViewById(R.id.udialog_tv_content_text)).getText().toString();
    }

    private static void dialogButton(int id) {
        dialog().findViewById(id).performClick();
    }

    private static String fetch(String path) throws Exception {
        try (InputStream in = new URL(StubServer.BASE + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
