/*
 * Robolectric test that hosts PurchaseListFragment in a bare FragmentActivity against the local
 * test server that TestSupport.start resets. It checks that the product list holds exactly one
 * row, that alertMessge is visible, and that row 0 can be laid out.
 */
package co.vellezo.offerwall.integration.points.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.vellezo.offerwall.R;
import co.vellezo.offerwall.Vellezo;

import com.brivirio.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseListFragmentTest {

    @Test
    public void listsTheUsersPointPurchases() {
        TestSupport.start();
        // The coin shop gives the SDK its user; the SDK hosts the list in its own screen.
        Vellezo.setUid("device");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PurchaseListFragment list = new PurchaseListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        // settle idles the main looper for 200 ms so the fragment's replies, which come from other
        // threads, are delivered before the checks.
        TestSupport.settle(200);

        RecyclerView rv = list.getView().findViewById(R.id.product_list);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.alertMessge).getVisibility());
        assertNotNull(TestSupport.item(rv, 0));
    }
}
