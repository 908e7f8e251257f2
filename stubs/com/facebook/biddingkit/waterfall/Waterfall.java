// Stand-in for Facebook's Bidding Kit Waterfall: the ordered entries an auction ranks bids against.
package com.facebook.biddingkit.waterfall;

/**
 * Entries in waterfall order, highest first.
 */
public interface Waterfall {
    void insert(WaterfallEntry entry);

    Iterable<WaterfallEntry> entries();
}
