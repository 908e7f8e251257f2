package com.selrotor.booster;

/**
 * Hears the outcome of an adapter's bid: the price it won with, or why it did not bid.
 */
public interface AdLoadListener2 {
    void onBidSuccess(AdAdapter adapter, double price);

    void onBidFailed(AdAdapter adapter, AdError2 error);
}
