// Stand-in for Facebook's Bidding Kit Bidder: one buyer taking part in an auction.
package com.facebook.biddingkit.bidders;

/**
 * A bidder as the stand-in Auction holds it. With no network there is no bid request to make, so a
 * bidder offers nothing and needs no methods.
 */
public interface Bidder {
}
