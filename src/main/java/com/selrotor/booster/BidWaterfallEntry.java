package com.selrotor.booster;

import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

/**
 * Waterfall entry that sorts by CPM, highest first.
 */
public class BidWaterfallEntry implements WaterfallEntry, Comparable {

    private Bid bid;
    private double cpmCents;
    private String entryName;

    public BidWaterfallEntry(Bid bid, double cpmCents, String entryName) {
        this.bid = bid;
        this.cpmCents = cpmCents;
        this.entryName = entryName;
    }


    /**
     * Compares the current bid's CPM with another bid in the list.
     *
     * @param entry The entry to compare.
     * @return Positive non zero value if the CPM of the bid being compared is greater than current, zero if equal, otherwise returns negative non zero value.
     */
    public int compareCpm(BidWaterfallEntry entry) {
        // Returns 1 when the other entry's CPM is higher, -1 when lower and 0 when equal. For example, with this
        // at 80 cents and the other at 120, it returns 1, so the 120 entry sorts first.
        return Double.compare(entry.getCPMCents(), this.getCPMCents());
    }


    @Override
    public int compareTo(Object o) {
        // The argument must be a BidWaterfallEntry, or the cast throws ClassCastException.
        return this.compareCpm((BidWaterfallEntry) o);
    }

    @Override
    public Bid getBid() {
        return bid;
    }

    @Override
    public double getCPMCents() {
        return cpmCents;
    }

    @Override
    public String getEntryName() {
        return entryName;
    }
}
