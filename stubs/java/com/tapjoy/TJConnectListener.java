// Stand-in for the Tapjoy SDK: connect result callback.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
