package com.brivirio.module;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.brivirio.secretlove.R;
import com.jijon.util.UPreferences;

import java.util.Collections;
import java.util.List;

/**
 * Google Play in-app purchases of the shop screens. A purchase counts only as the Purchase the
 * billing library hands over; its product code stays in pref_charge_payment_code until the server
 * has credited it and it is consumed.
 */
public class BillingModule implements PurchasesUpdatedListener {
	public static final int CODE_PRODUCT_NULL = -100;
	public static final int CODE_BILLCLIENT_NULL = -101;

	private static BillingModule mInstance;

	private Activity mActivity;
	private BillingModuleCallBack mCallBack;
	private BillingClient mBillingClient;

	public static BillingModule getInstance() {
		if (mInstance == null)
			mInstance = new BillingModule();
		return mInstance;
	}

	public BillingModule whereToUse(Activity activity) {
		mActivity = activity;
		return this;
	}

	public BillingModule setBillingModuleCallback(BillingModuleCallBack callBack) {
		mCallBack = callBack;
		return this;
	}

	/** Connects to the store for the current screen; paid purchases not yet consumed are then reported again. */
	public void start() {
		if (mBillingClient != null)
			mBillingClient.endConnection();
		mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult result) {
				boolean isConnected = result.getResponseCode() == BillingResponseCode.OK;
				if (mCallBack != null)
					mCallBack.onStoreConnection(isConnected ? 1 : 0);
				if (isConnected)
					checkProductCode();
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	/** Looks the product up in the store and opens its purchase screen; the outcome comes through the callback. */
	public int BuyProduct(final String productId) {
		if (mBillingClient == null || !mBillingClient.isReady())
			return CODE_BILLCLIENT_NULL;
		if (TextUtils.isEmpty(productId))
			return CODE_PRODUCT_NULL;
		SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(productId)).setType(BillingClient.SkuType.INAPP).build();
		mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
				int nCode = result.getResponseCode();
				if (nCode == BillingResponseCode.OK) {
					nCode = BillingResponseCode.ITEM_UNAVAILABLE;
					for (SkuDetails details : list != null ? list : Collections.<SkuDetails>emptyList()) {
						if (productId.equals(details.getSku()))
							nCode = mBillingClient.launchBillingFlow(mActivity, BillingFlowParams.newBuilder().setSkuDetails(details).build()).getResponseCode();
					}
				}
				if (mCallBack == null)
					return;
				mCallBack.onCheckProduct(nCode, list);
				if (nCode != BillingResponseCode.OK && nCode != BillingResponseCode.ITEM_ALREADY_OWNED)
					mCallBack.onCheckBuy(0, null);
			}
		});
		return BillingResponseCode.OK;
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
			for (Purchase purchase : purchases)
				checkPurchase(purchase);
		} else if (mCallBack != null) {
			if (result.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED)
				mCallBack.onCheckProduct(result.getResponseCode(), null);
			else
				mCallBack.onCheckBuy(0, null);
		}
	}

	/** Reports again every paid purchase the store holds that is not consumed yet. */
	public void checkProductCode() {
		if (mBillingClient == null || !mBillingClient.isReady())
			return;
		mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(final BillingResult result, final List<Purchase> list) {
				// This library version answers on its own thread.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.getResponseCode() == BillingResponseCode.OK) {
							for (Purchase purchase : list)
								checkPurchase(purchase);
						}
					}
				});
			}
		});
	}

	/** A paid purchase goes to the screen to be credited; a pending one waits until it is paid. */
	private void checkPurchase(Purchase purchase) {
		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
			return;
		UPreferences.setString(mActivity, mActivity.getString(R.string.pref_charge_payment_code), purchase.getSkus().get(0));
		if (mCallBack != null)
			mCallBack.onCheckBuy(1, purchase);
	}

	/** Consumes a purchase the server has credited, so it can be bought again. */
	public void consumePurchase(String purchaseToken) {
		if (mBillingClient == null || TextUtils.isEmpty(purchaseToken))
			return;
		mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult result, String token) {
				if (result.getResponseCode() != BillingResponseCode.OK)
					return;
				String strKey = mActivity.getString(R.string.pref_charge_payment_code);
				String strCode = UPreferences.getString(mActivity, strKey);
				UPreferences.setString(mActivity, strKey, "");
				if (mCallBack != null)
					mCallBack.onBuyCompleted(strCode);
			}
		});
	}
}
