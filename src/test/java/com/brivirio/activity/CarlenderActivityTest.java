/*
 * Launches the attendance calendar popup directly and checks its title, its 28 day cells and their
 * labels, and the hidden loading bar. It then checks that a click on the panel leaves it open
 * while the header's close view finishes it.
 */
package com.brivirio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.brivirio.TestSupport;
import com.brivirio.secretlove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The attendance calendar popup; nothing starts it, so it runs directly. */
@RunWith(RobolectricTestRunner.class)
public class CarlenderActivityTest {

    @Test
    public void showsFourWeeksAndClosesOnlyFromOutsideOrClose() {
        CarlenderActivity calendar = TestSupport.launch(CarlenderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarlenderActivity.class));
        assertTrue(((TextView) calendar.findViewById(R.id.tv_title)).getText().toString().contains("출석체크"));
        GridView grid = calendar.findViewById(R.id.gv_list);
        // 28 cells, four weeks of seven days.
        assertEquals(28, grid.getAdapter().getCount());
        // Passing a null convertView makes the adapter inflate fresh cells for days 1 and 2.
        View first = grid.getAdapter().getView(0, null, grid), second = grid.getAdapter().getView(1, null, grid);
        assertEquals("1일", ((TextView) first.findViewById(R.id.tv_day)).getText().toString());
        assertEquals("코인 1", ((TextView) first.findViewById(R.id.tv_reward)).getText().toString());
        // Day 1 shows its attendance mark; day 2 keeps the space but hides the mark.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_attend).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.tv_attend).getVisibility());
        assertEquals(View.GONE, calendar.findViewById(R.id.pb_loading).getVisibility());

        // A tap on the panel itself keeps it; the close button closes it.
        View panel = (View) grid.getParent().getParent();
        // The panel is the grid's grandparent; clicking it must not close the popup.
        panel.performClick();
        assertFalse(calendar.isFinishing());
        ViewGroup header = (ViewGroup) ((ViewGroup) panel).getChildAt(0);
        // The header is the panel's first child, and its second child is the close control.
        header.getChildAt(1).performClick();
        assertTrue(calendar.isFinishing());
    }
}
