package com.brivirio.module;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * What BillingModule reports to its screen.
 */
public interface BillingModuleCallBack {
	/** 1 when the store is connected, 0 when it can't be. */
	void onStoreConnection(int responseCode);

	/** 1 with a paid purchase the server must credit (then consumePurchase), 0 when the purchase failed or was cancelled. */
	void onCheckBuy(int responseCode, Purchase purchase);

	/** The product's purchase was consumed. */
	void onBuyCompleted(String productId);

	/** The store's answer for a product to buy (BillingResponseCode; ITEM_ALREADY_OWNED 7 asks for checkProductCode()). */
	void onCheckProduct(int responseCode, List<SkuDetails> skuDetailsList);
}
