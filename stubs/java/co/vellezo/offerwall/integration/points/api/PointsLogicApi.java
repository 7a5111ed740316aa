// Stand-in for the Vellezo offerwall SDK: the points API. Purchases with offerwall points live on
// Vellezo's own server, which no stand-in replaces, so every page comes back empty.
package co.vellezo.offerwall.integration.points.api;

import co.vellezo.offerwall.integration.points.data.Purchase;
import co.vellezo.offerwall.integration.points.data.PurchaseListResponse;
import io.reactivex.Single;

import java.util.ArrayList;

public class PointsLogicApi {
    public static Single<PurchaseListResponse> getPurchaseList(String uid, int page) {
        return Single.just(new PurchaseListResponse(new ArrayList<Purchase>()));
    }
}
