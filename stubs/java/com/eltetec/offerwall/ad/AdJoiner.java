// Stand-in for the Eltetec offerwall SDK: joining an ad would report it to the ad network and
// open the advertised app's page; the stand-in only logs it.
package com.eltetec.offerwall.ad;

import android.app.Activity;

import com.eltetec.offerwall.ad.model.AdItem;
import com.eltetec.offerwall.utils.log.Logger;

public class AdJoiner {
    public AdJoiner(Activity activity) {
    }

    public void join(AdItem item) {
        Logger.debug("AdJoiner", "join " + item.getAppKey() + " (stand-in: nothing to open)");
    }
}
