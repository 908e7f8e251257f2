// Stand-in for Facebook's Bidding Kit AppLovinAdFormat: the ad formats an AppLovin bid is for.
package com.facebook.biddingkit.gen;

/**
 * AppLovin bid formats the app bids on.
 */
public enum AppLovinAdFormat {
    INTERSTITIAL, REWARDED_VIDEO
}
