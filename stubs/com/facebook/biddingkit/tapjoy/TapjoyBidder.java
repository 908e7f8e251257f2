// Stand-in for Facebook's Bidding Kit TapjoyBidder: the Tapjoy buyer of an auction.
package com.facebook.biddingkit.tapjoy;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.TapjoyAdFormat;

/**
 * Tapjoy bidder; with no network it places no bid.
 */
public class TapjoyBidder implements Bidder {

    private TapjoyBidder() {
    }

    /** Builds a bidder for one app, placement and ad format. */
    public static class Builder {
        public Builder(String sdkKey, String placementName, TapjoyAdFormat adFormat, String bidToken) {
        }

        public Bidder build() {
            return new TapjoyBidder();
        }
    }
}
