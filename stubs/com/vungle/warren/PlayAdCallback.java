// Stand-in for the Vungle SDK's PlayAdCallback.
package com.vungle.warren;

/**
 * Events of a playing ad: start, end (whether watched through and whether its CTA was clicked) and
 * errors.
 */
public interface PlayAdCallback {
    void onAdStart(String placementId);

    void onAdEnd(String placementId, boolean completed, boolean isCTAClicked);

    void onError(String placementId, Throwable throwable);
}
