// Stand-in for the Smaato SDK's VASTAdListener: events of a video (VAST) interstitial.
package com.smaato.soma.video;

/**
 * Load, show, landing-page and close events of a video interstitial.
 */
public interface VASTAdListener {
    void onReadyToShow();

    void onWillShow();

    void onWillOpenLandingPage();

    void onWillClose();

    void onFailedToLoadAd();
}
