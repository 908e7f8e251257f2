// Stand-in for Facebook's Bidding Kit Auction: runs the bidders against a waterfall. With no network
// no bidder can answer, so the auction completes with the waterfall it was given, without bids.
package com.facebook.biddingkit.auction;

import android.os.Handler;
import android.os.Looper;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Auction over the added bidders; results arrive on the main thread.
 */
public class Auction {
    private final List<Bidder> bidders;

    private Auction(List<Bidder> bidders) {
        this.bidders = bidders;
    }

    /**
     * Reports the waterfall unchanged: no bidder placed a bid to insert.
     */
    public void startAuction(final Waterfall waterfall, final AuctionListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuctionCompleted(waterfall);
            }
        });
    }

    /**
     * Would tell the bidders who won; with no bids placed there is nobody to notify.
     */
    public void notifyDisplayWinner(WaterfallEntry winner) {
    }

    /** Collects the bidders of one auction. */
    public static class Builder {
        private final List<Bidder> bidders = new ArrayList<>();

        public Builder addBidder(Bidder bidder) {
            bidders.add(bidder);
            return this;
        }

        public Auction build() {
            return new Auction(new ArrayList<>(bidders));
        }
    }
}
