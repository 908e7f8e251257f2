// Stand-in for the Facebook Audience Network SDK's AdListener: load, click and impression callbacks.
package com.facebook.ads;

/**
 * Callbacks the stand-in ads send on the main thread.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
