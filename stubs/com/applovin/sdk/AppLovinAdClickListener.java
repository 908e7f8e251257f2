// Stand-in for the AppLovin SDK's AppLovinAdClickListener.
package com.applovin.sdk;

/**
 * Told when an ad is clicked.
 */
public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
