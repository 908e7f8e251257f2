// Stand-in for Facebook's Bidding Kit TapjoyAdFormat: the ad formats a Tapjoy bid is for.
package com.facebook.biddingkit.gen;

/**
 * Tapjoy bid formats the app bids on.
 */
public enum TapjoyAdFormat {
    INTERSTITIAL, REWARDED_VIDEO
}
