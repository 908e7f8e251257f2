// Stand-in for Facebook's Bidding Kit AuctionListener: receives the ranked waterfall.
package com.facebook.biddingkit.auction;

import com.facebook.biddingkit.waterfall.Waterfall;

/**
 * Told when an auction has ranked its bids into the waterfall.
 */
public interface AuctionListener {
    void onAuctionCompleted(Waterfall waterfall);
}
