// Stand-in for Facebook's Bidding Kit Bid: a buyer's answer in an auction.
package com.facebook.biddingkit.gen;

/**
 * A bid: its price in cents, the payload the winning SDK loads, and the placement it is for.
 */
public interface Bid {
    double getPrice();

    String getPayload();

    String getPlacementId();
}
