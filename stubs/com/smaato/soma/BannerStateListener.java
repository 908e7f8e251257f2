// Stand-in for the Smaato SDK's BannerStateListener: landing-page events of a banner.
package com.smaato.soma;

/**
 * Told when a banner's landing page is about to open and about to close.
 */
public interface BannerStateListener {
    void onWillOpenLandingPage(BaseView view);

    void onWillCloseLandingPage(BaseView view);
}
