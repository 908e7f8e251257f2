/*
 * Receives notice that an ad was shown, closed, or failed with a result.
 */
package com.selrotor.booster;

public interface AdCallback {
    void onAdClosed();

    void onAdFailed(AdResult result);

    void onAdShown();
}
