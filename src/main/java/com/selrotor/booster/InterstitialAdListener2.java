/*
 * Receives interstitial events for load, display, expiry and close, plus a request to attach the
 * ad view with frame layout parameters.
 */
package com.selrotor.booster;

import android.view.View;
import android.widget.FrameLayout;

public interface InterstitialAdListener2 {
    void onAdDisplayed(AdResult adResult);

    void onAdLoaded(AdResult adResult);

    void onAdExpired();

    void onAdClosed();

    void attachAdView(View view, FrameLayout.LayoutParams layoutParams);
}
