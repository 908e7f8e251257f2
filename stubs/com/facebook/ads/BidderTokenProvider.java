// Stand-in for the Facebook Audience Network SDK's BidderTokenProvider: the token a bid request
// carries. With no SDK session there is no token, so it is empty.
package com.facebook.ads;

import android.content.Context;

/**
 * Gives the (empty) bidder token.
 */
public class BidderTokenProvider {
    private BidderTokenProvider() {
    }

    public static String getBidderToken(Context context) {
        return "";
    }
}
