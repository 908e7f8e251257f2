package com.selrotor.booster;

import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The waterfall an auction ranks the bids against: its entries in order of price, highest first.
 * An entry of the same price as one already there goes after it.
 */
public class BidWaterfall implements Waterfall {
    private final List<WaterfallEntry> entries = new ArrayList<>();

    @Override
    public synchronized void insert(WaterfallEntry entry) {
        int index = 0;
        while (index < entries.size() && entries.get(index).getCPMCents() >= entry.getCPMCents()) {
            index++;
        }
        entries.add(index, entry);
    }

    @Override
    public synchronized Iterable<WaterfallEntry> entries() {
        return new ArrayList<>(entries);
    }
}
