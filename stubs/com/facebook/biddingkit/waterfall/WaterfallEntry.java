// Stand-in for Facebook's Bidding Kit WaterfallEntry: one priced entry of a waterfall.
package com.facebook.biddingkit.waterfall;

import com.facebook.biddingkit.gen.Bid;

/**
 * A waterfall entry: the bid behind it (null for a house entry), its CPM and its name.
 */
public interface WaterfallEntry {
    Bid getBid();

    double getCPMCents();

    String getEntryName();
}
