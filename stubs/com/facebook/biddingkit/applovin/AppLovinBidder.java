// Stand-in for Facebook's Bidding Kit AppLovinBidder: the AppLovin buyer of an auction.
package com.facebook.biddingkit.applovin;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.AppLovinAdFormat;

/**
 * AppLovin bidder; with no network it places no bid.
 */
public class AppLovinBidder implements Bidder {

    private AppLovinBidder() {
    }

    /** Builds a bidder for one app, platform and ad format. */
    public static class Builder {
        public Builder(String appId, String platform, AppLovinAdFormat adFormat, String bidToken) {
        }

        public Bidder build() {
            return new AppLovinBidder();
        }
    }
}
