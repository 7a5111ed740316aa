// Stand-in for the Vellezo offerwall SDK (not served): keeps the user id, opens no offerwall, and
// reports no collectable reward (0 points).
package co.vellezo.offerwall;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Vellezo {
    public interface RewardCallback {
        void onCalculated(String uid, String rewardKey, int changedReward);
    }

    public static void setUid(String uid) {
        VellezoInternal.shared = new VellezoInternal(uid);
    }

    public static void availableReward(final RewardCallback callback) {
        final String uid = VellezoInternal.shared != null ? VellezoInternal.shared.user.uid : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCalculated(uid, "points", 0);
            }
        });
    }

    public static void showOfferwall() {
        Log.d("Vellezo", "offerwall (stand-in: nothing to show)");
    }
}
