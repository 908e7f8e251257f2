// Stand-in for the Smaato SDK's InterstitialAdListener.
package com.smaato.soma.interstitial;

/**
 * Load, show, landing-page and close events of an interstitial.
 */
public interface InterstitialAdListener {
    void onReadyToShow();

    void onWillShow();

    void onWillOpenLandingPage();

    void onWillClose();

    void onFailedToLoadAd();
}
