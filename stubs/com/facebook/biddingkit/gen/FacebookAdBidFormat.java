// Stand-in for Facebook's Bidding Kit FacebookAdBidFormat: the ad formats an Audience Network bid is for.
package com.facebook.biddingkit.gen;

/**
 * Audience Network bid formats the app bids on.
 */
public enum FacebookAdBidFormat {
    BANNER_HEIGHT_50, BANNER_HEIGHT_250, INTERSTITIAL, NATIVE, NATIVE_BANNER, REWARDED_VIDEO
}
