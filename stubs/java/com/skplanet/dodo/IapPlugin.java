// Stand-in for the ONE store (T store) in-app purchase plugin (not served): there is no store,
// so every purchase request is accepted and then ends unpaid in onError. Only a test may set
// testPaid, to get a paid reply (result code "0000") instead.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin {
    public static boolean testPaid;

    private static int sRequests;

    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String requestId, String errorCode, String errorMsg);
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    public Bundle sendPaymentRequest(String appId, final String productId, String productName, String tid,
                                     String bpInfo, String extra, boolean useTCash, final RequestCallback callback) {
        final String requestId = "REQ" + (++sRequests);
        final boolean paid = testPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!paid) {
                    callback.onError(requestId, "CANCEL", "결제가 완료되지 않았습니다.");
                    return;
                }
                try {
                    JSONObject result = new JSONObject().put("code", "0000").put("txid", "TX" + requestId)
                            .put("receipt", "RECEIPT" + requestId).put("product", new JSONArray().put(new JSONObject().put("id", productId)));
                    callback.onResponse(new IapResponse(new JSONObject().put("result", result).toString()));
                } catch (JSONException e) {
                    callback.onError(requestId, "ERROR", e.toString());
                }
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("req.id", requestId);
        return bundle;
    }

    public void exit() {
    }
}
