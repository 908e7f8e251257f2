// Stand-in for the InMobi SDK's InMobiNative: a loaded blank native ad with no text or icon, whose
// primary view is an empty view; a reported click has no landing page to open.
package com.inmobi.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Blank native ad, already downloaded.
 */
public class InMobiNative {

    /** The ad's load state; getValue() gives 1 (downloaded) for the blank ad. */
    public static class AdState {
        public int getValue() {
            return 1;
        }
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdDescription() {
        return null;
    }

    public String getAdIconUrl() {
        return null;
    }

    public AdState getAdState() {
        return new AdState();
    }

    public View getPrimaryView(Context context, View convertView, ViewGroup parent, int width) {
        return new View(context);
    }

    public void reportAdClick() {
    }

    public void destroy() {
    }
}
