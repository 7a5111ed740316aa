/*
 * On a finger lift, maps the touch point to a character offset in the layout; if a URLSpan covers
 * it, passes its URL to the subclass and consumes the event. Every other event, and a lift away
 * from a link, goes to LinkMovementMethod.
 */
package com.jijon.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A link tap hands the link's URL to onLinkClick instead of opening it.
 */
public abstract class UCustomLinkMovementMethod extends LinkMovementMethod {
	public abstract void onLinkClick(String uri);

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Layout layout = widget.getLayout();
			// Subtracting padding and adding scroll turns view coordinates into layout
			// coordinates.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);
			if (links.length > 0) {
				onLinkClick(links[0].getURL());
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
