package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirio.TestSupport;
import com.brivirio.data.GalleryData;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The gallery (GalleryActivity) and the gallery view (GalleryViewActivity). */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    static View cell(GridView gv, int pos, int id) {
        return gv.getChildAt(pos - gv.getFirstVisiblePosition()).findViewById(id);
    }

    /** Shows the picture and lets its charge reply arrive. */
    static void show(GalleryViewActivity v, Runnable move) {
        move.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(TestSupport.waitFor(() -> v.findViewById(R.id.lay_gallery).getVisibility() == View.VISIBLE
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void galleryDownloadsLocksChargesAndRetriesAfterTheShop() throws Exception {
        Application app = TestSupport.start();
        Intent i = new Intent(app, GalleryActivity.class);
        i.putExtra(app.getString(R.string.extra_bookid), "1");
        ActivityController<GalleryActivity> gc = Robolectric.buildActivity(GalleryActivity.class, i).setup();
        GalleryActivity g = gc.get();
        GridView gv = g.findViewById(R.id.gv_gallery);
        assertTrue(TestSupport.waitFor(() -> gv.getAdapter() != null && gv.getChildCount() == 4));
        for (GalleryData d : UDefine.GALLERY_DATA) {
            assertEquals(d.nSize, new File(UDefine.RES_PATH(app, "1"), d.strModelUrl).length());
        }
        // Free pictures are open; paid ones show a lock with the price in digits.
        assertEquals(View.GONE, cell(gv, 0, R.id.lay_secret).getVisibility());
        assertEquals(View.VISIBLE, cell(gv, 1, R.id.lay_secret).getVisibility());
        assertEquals(View.GONE, cell(gv, 1, R.id.iv_num_0).getVisibility());
        assertEquals(View.VISIBLE, cell(gv, 3, R.id.iv_num_0).getVisibility());
        assertEquals(View.VISIBLE, cell(gv, 3, R.id.iv_num_1).getVisibility());

        gv.performItemClick(gv.getChildAt(1), 1, 1);
        Intent view = TestSupport.next();
        assertEquals(1, view.getIntExtra(app.getString(R.string.extra_gallery_index), -1));
        ActivityController<GalleryViewActivity> vc = Robolectric.buildActivity(GalleryViewActivity.class, view).setup();
        GalleryViewActivity v = vc.get();
        // Opening a locked picture buys it (5 coins), and so does moving on to the next (10 coins).
        show(v, () -> {});
        assertEquals("Y", UDefine.GALLERY_DATA.get(1).strCharge);
        assertEquals("비 오는 거리", ((TextView) v.findViewById(R.id.tv_title)).getText().toString());
        ImageView picture = v.findViewById(R.id.iv_cter);
        assertTrue(TestSupport.waitFor(() -> picture.getDrawable() != null));
        show(v, () -> v.onRightClicked(null));
        assertEquals("Y", UDefine.GALLERY_DATA.get(2).strCharge);

        // 90 coins are more than the 85 left: the picture stays hidden and the shop is offered.
        show(v, () -> v.onRightClicked(null));
        assertEquals(View.GONE, v.findViewById(R.id.lay_right).getVisibility());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(app.getString(R.string.dialog_gallery_shortage), ((TextView) d.findViewById(R.id.udialog_tv_content_text)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.lay_gallery).getVisibility());
        d.findViewById(R.id.udialog_lay_no).performClick();
        Intent shop = TestSupport.next();
        assertEquals(PaymentActivity.class.getName(), shop.getComponent().getClassName());

        // 100 coins bought in the shop; back on the picture the charge is retried.
        PaymentActivity pay = TestSupport.launch(PaymentActivity.class, shop);
        TextView coin = pay.findViewById(R.id.tv_coin);
        assertTrue(TestSupport.waitFor(() -> "85".equals(coin.getText().toString())));
        PaymentActivityTest.storePays("coin_100", "GPA.g1", 0);
        assertTrue(TestSupport.waitFor(() -> "185".equals(coin.getText().toString())));
        pay.finish();
        vc.pause().resume();
        assertTrue(TestSupport.waitFor(() -> v.findViewById(R.id.lay_gallery).getVisibility() == View.VISIBLE));
        assertEquals("Y", UDefine.GALLERY_DATA.get(3).strCharge);

        // Back in the gallery every lock is gone.
        vc.pause().stop().destroy();
        gc.pause().resume();
        assertTrue(TestSupport.waitFor(() -> cell(gv, 3, R.id.lay_secret).getVisibility() == View.GONE));
        for (int p = 0; p < 4; p++) assertEquals(View.GONE, cell(gv, p, R.id.lay_secret).getVisibility());
    }

    @Test
    public void smsPhotoLoadsFromTheServer() {
        Application app = TestSupport.start();
        Intent i = new Intent(app, GalleryViewActivity.class);
        i.putExtra(app.getString(R.string.extra_sms_url), "photo_jiu1.png");
        GalleryViewActivity v = TestSupport.launch(GalleryViewActivity.class, i);
        assertEquals(View.GONE, v.findViewById(R.id.lay_touch).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ImageView photo = v.findViewById(R.id.iv_cter);
        assertTrue(TestSupport.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable));
        assertNotNull(((BitmapDrawable) photo.getDrawable()).getBitmap());
    }
}
