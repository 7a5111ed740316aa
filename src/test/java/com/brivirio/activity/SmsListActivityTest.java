/*
 * Test of the chat room list against the stub server, which lists two rooms, each marked new.
 * Tapping the first room sends a chat intent with extra_sms_use "Y". Once that room has been
 * visited and its messages synced, a receive broadcast rebuilds the adapter and only the other
 * room stays new. Leaving the first room, after a confirm dialog, removes its row and its local
 * messages, and a fresh list shows one room.
 */
package com.brivirio.activity;

import static com.brivirio.activity.ChatTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivirio.TestSupport;
import com.brivirio.secretlove.R;
import com.brivirio.util.db.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsListActivityTest {

    private static ListView rooms(SmsListActivity list, int count) {
        ListView lv = list.findViewById(R.id.lv_smslist);
        // Waits until the adapter exists and has exactly count rooms, then returns the list.
        assertTrue(TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count));
        return lv;
    }

    private static View row(ListView lv, int pos) {
        // A null convertView makes the adapter build a fresh row, read as it would be drawn.
        return lv.getAdapter().getView(pos, null, lv);
    }

    @Test
    public void roomsShowNewBadgesOpenAsChatAndLeave() {
        Application app = TestSupport.start();
        freshDataFolder(app);
        SmsListActivity list = TestSupport.launch(SmsListActivity.class, new Intent(app, SmsListActivity.class));
        ListView lv = rooms(list, 2);
        // The name is shown with a trailing space.
        assertEquals("지우 ", ((TextView) row(lv, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.iv_new).getVisibility());
        assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.iv_new).getVisibility());

        // Opened as a chat, the room's messages reach the local database; reloaded, only the other room is new.
        row(lv, 0).findViewById(R.id.lay_board).performClick();
        Intent chat = TestSupport.next();
        assertEquals(SmsFragmentActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Y", chat.getStringExtra(app.getString(R.string.extra_sms_use)));
        SmsFragmentActivity room = TestSupport.launch(SmsFragmentActivity.class, chat);
        assertTrue(TestSupport.waitFor(() -> room.findViewById(R.id.lay_loading).getVisibility() == View.GONE
                && ((ListView) room.findViewById(R.id.lv_smslist)).getCount() == 2));
        room.findViewById(R.id.lay_top_sms).findViewWithTag("FINISH").performClick();
        // The current adapter is kept so the wait can tell when the broadcast has set a new one.
        Object shown = lv.getAdapter();
        app.sendBroadcast(new Intent(app.getString(R.string.action_sms_receive)));
        assertTrue(TestSupport.waitFor(() -> lv.getAdapter() != shown));
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.iv_new).getVisibility());
        assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.iv_new).getVisibility());

        // Room out: confirmed, the row goes and the local messages with it, and the server lists it no more.
        DatabaseManager db = new DatabaseManager(app);
        // Room 1's messages must be in the database before the room-out, so its removal can be
        // seen.
        assertTrue(db.getLastIndex("1") > 0);
        row(lv, 0).findViewById(R.id.lay_roomout).performClick();
        assertEquals(app.getString(R.string.dialog_roomout), dialogText());
        press(R.id.udialog_lay_no);
        assertTrue(TestSupport.waitFor(() -> lv.getAdapter().getCount() == 1));
        // The toast puts the room's name in brackets before the room-out text.
        assertEquals("[지우]" + app.getString(R.string.toast_room_out), TestSupport.toast());
        assertEquals(0, db.getLastIndex("1"));
        // A newly launched list still shows one room, so the server no longer lists the room that
        // was left.
        rooms(TestSupport.launch(SmsListActivity.class, new Intent(app, SmsListActivity.class)), 1);
    }
}
