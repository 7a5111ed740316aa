// Stand-in for the ONE store (T store) in-app purchase plugin (not served): there is no store,
// so every purchase request is accepted and then ends unpaid in onError.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class IapPlugin {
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
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(requestId, "CANCEL", "결제가 완료되지 않았습니다.");
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("req.id", requestId);
        return bundle;
    }

    public void exit() {
    }
}
