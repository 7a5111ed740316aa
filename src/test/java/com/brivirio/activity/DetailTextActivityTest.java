/*
 * Tests the text detail popup. The first test opens text "1" and checks its title, body, an inline
 * image scaled past 100 px, and three links. Each link is fired through the text view's
 * UCustomLinkMovementMethod, and the intent it starts is read back: a book, another text and a web
 * page. The linked text "3" is then opened, and its first link leads to the store page for this
 * package. The second test asks for text "999", expects the load-error dialog, and checks that OK
 * closes the popup.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.brivirio.TestSupport;
import com.brivirio.secretlove.R;
import com.jijon.util.UCustomLinkMovementMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** The text detail popup (task 8) with FragmentTextView, and the links inside it. */
@RunWith(RobolectricTestRunner.class)
public class DetailTextActivityTest {
    private Application app;

    @Test
    public void textWithImageAndItsLinks() {
        app = TestSupport.start();
        DetailTextActivity guide = open("1");
        TextView text = guide.findViewById(R.id.tv_text);
        assertTrue(((TextView) guide.findViewById(R.id.tv_title)).getText().toString().contains("이용 안내"));
        assertTrue(text.getText().toString().contains("PLAY를 누르면"));
        Spanned spanned = (Spanned) text.getText();
        // The body's first ImageSpan is the inline image.
        ImageSpan image = spanned.getSpans(0, spanned.length(), ImageSpan.class)[0];
        assertTrue(image.getDrawable().getBounds().width() > 100); // fetched and scaled to the text width

        URLSpan[] links = spanned.getSpans(0, spanned.length(), URLSpan.class);
        // In span order the links are a book, another text, then a web page, so links[0], links[1]
        // and links[2] are picked by position.
        assertEquals(3, links.length);
        Intent book = click(text, links[0]);
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        // The book link opens book "432", passed under the book id extra.
        assertEquals("432", book.getStringExtra(app.getString(R.string.extra_bookid)));
        Intent web = click(text, links[2]);
        assertEquals(WebFragmentActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(StubServer.BASE + "/cs", web.getStringExtra(app.getString(R.string.extra_start_url)));

        // A text link opens another text; its version link leads to the store when that version is newer.
        Intent next = click(text, links[1]);
        assertEquals(DetailTextActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra(app.getString(R.string.extra_bookid)));
        // The intent from the text link is launched as is, then waited on until it has loaded.
        DetailTextActivity update = TestSupport.launch(DetailTextActivity.class, next);
        waitShown(update);
        TextView updateText = update.findViewById(R.id.tv_text);
        Spanned s = (Spanned) updateText.getText();
        Intent market = click(updateText, s.getSpans(0, s.length(), URLSpan.class)[0]);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store link targets this app's own package id.
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
    }

    @Test
    public void unknownTextShowsErrorAndCloses() {
        app = TestSupport.start();
        Intent intent = new Intent(app, DetailTextActivity.class).putExtra(app.getString(R.string.extra_bookid), "999");
        DetailTextActivity missing = TestSupport.launch(DetailTextActivity.class, intent);
        // The wait needs the dialog to be showing, not merely to exist.
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_data_load_error),
                ((TextView) dialog.findViewById(R.id.udialog_tv_content_text)).getText().toString());
        dialog.findViewById(R.id.udialog_lay_ok).performClick();
        // OK on the error dialog closes the popup.
        assertTrue(missing.isFinishing());
    }

    private DetailTextActivity open(String uid) {
        // The text id travels under the same extra name that book screens use.
        Intent intent = new Intent(app, DetailTextActivity.class).putExtra(app.getString(R.string.extra_bookid), uid);
        return waitShown(TestSupport.launch(DetailTextActivity.class, intent));
    }

    private DetailTextActivity waitShown(DetailTextActivity activity) {
        // Loading counts as finished once pb_loading is hidden.
        assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.pb_loading).getVisibility() == View.GONE));
        return activity;
    }

    private Intent click(TextView text, URLSpan link) {
        ((UCustomLinkMovementMethod) text.getMovementMethod()).onLinkClick(link.getURL());
        return TestSupport.next();
    }
}
