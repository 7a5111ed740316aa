// Stand-in for the Vellezo offerwall SDK: one page of the user's point purchases.
package co.vellezo.offerwall.integration.points.data;

import java.util.List;

public class PurchaseListResponse {
    public final List<Purchase> purchases;

    public PurchaseListResponse(List<Purchase> purchases) {
        this.purchases = purchases;
    }
}
