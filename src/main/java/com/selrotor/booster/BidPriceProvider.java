package com.selrotor.booster;

/**
 * An adapter that bids for its place in the waterfall. Its bid price, once it has one, replaces
 * the configured price of its entry; -1 or less means it holds no bid.
 */
public interface BidPriceProvider {
    double getBidPrice();
}
