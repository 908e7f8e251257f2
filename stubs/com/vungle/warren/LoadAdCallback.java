// Stand-in for the Vungle SDK's LoadAdCallback.
package com.vungle.warren;

/**
 * Receives the outcome of Vungle.loadAd.
 */
public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, Throwable throwable);
}
