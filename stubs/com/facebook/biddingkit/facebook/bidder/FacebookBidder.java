// Stand-in for Facebook's Bidding Kit FacebookBidder: the Audience Network buyer of an auction.
package com.facebook.biddingkit.facebook.bidder;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

/**
 * Audience Network bidder; with no network it places no bid.
 */
public class FacebookBidder implements Bidder {

    private FacebookBidder() {
    }

    /** Builds a bidder for one app, placement and ad format. */
    public static class Builder {
        public Builder(String appId, String placementId, FacebookAdBidFormat adBidFormat, String bidToken) {
        }

        public Bidder build() {
            return new FacebookBidder();
        }
    }
}
