// Stand-in for the AppLovin SDK's AppLovinAdLoadListener.
package com.applovin.sdk;

/**
 * Receives the outcome of an ad load.
 */
public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
