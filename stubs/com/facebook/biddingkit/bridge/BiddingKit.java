// Stand-in for Facebook's Bidding Kit entry point (BiddingKit).
package com.facebook.biddingkit.bridge;

import android.content.Context;

/**
 * Bidding Kit setup. The stand-in auction keeps no shared state, so there is nothing to set up.
 */
public class BiddingKit {
    private BiddingKit() {
    }

    public static void init(Context context) {
    }
}
