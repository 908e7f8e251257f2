// Stand-in for the Tapjoy SDK's Tapjoy class: connection, consent and placements. Connecting succeeds
// at once, without a network; with no session there is no user token, so it is empty.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

/**
 * SDK-wide Tapjoy state and the placement factory.
 */
public class Tapjoy {
    private static volatile boolean connected;
    private static volatile boolean debugEnabled;
    private static volatile boolean subjectToGdpr;

    private Tapjoy() {
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags,
            final TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                if (listener != null) {
                    listener.onConnectSuccess();
                }
            }
        });
        return true;
    }

    public static void subjectToGDPR(boolean gdprApplies) {
        subjectToGdpr = gdprApplies;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static String getUserToken() {
        return "";
    }
}
