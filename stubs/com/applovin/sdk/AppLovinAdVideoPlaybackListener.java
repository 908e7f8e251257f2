// Stand-in for the AppLovin SDK's AppLovinAdVideoPlaybackListener.
package com.applovin.sdk;

/**
 * Told when an ad's video starts and ends, with how much was watched.
 */
public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
