/*
 * A ScrollView that never takes a gesture from the user, so it can only be scrolled from code. It
 * never intercepts touches from its children and declines ACTION_DOWN.
 */
package com.brivirio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewNoScroll extends ScrollView {

    public ScrollViewNoScroll(Context context) {
        super(context);
    }

    public ScrollViewNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewNoScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Returning false on ACTION_DOWN means Android stops sending the rest of that gesture
    	// here, so dragging cannot scroll.
    	switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return false;
		default:
			return super.onTouchEvent(event);
		}
    }
}
