// Stand-in for the AppLovin SDK's AppLovinAdDisplayListener.
package com.applovin.sdk;

/**
 * Told when a full-screen ad appears and when it goes away.
 */
public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
