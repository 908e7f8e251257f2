// Stand-in for the Tapjoy SDK's TJConnectListener.
package com.tapjoy;

/**
 * Receives the outcome of Tapjoy.connect.
 */
public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
