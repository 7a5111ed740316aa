// Stand-in for the Eltetec offerwall SDK: a click listener that lets through one click and
// drops repeats within 500 ms.
package com.eltetec.offerwall.utils;

import android.os.SystemClock;
import android.view.View;

public abstract class ClickListener implements View.OnClickListener {
    private long lastClick;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < 500) return;
        lastClick = now;
        onSingleClick(v);
    }
}
