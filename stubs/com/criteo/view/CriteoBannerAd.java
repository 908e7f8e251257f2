// Stand-in for the Criteo SDK's CriteoBannerAd: a blank banner view; displaying it only makes it
// visible.
package com.criteo.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Blank Criteo banner.
 */
public class CriteoBannerAd extends FrameLayout {
    public CriteoBannerAd(Context context) {
        super(context);
    }

    public void displayAd() {
        setVisibility(VISIBLE);
    }
}
