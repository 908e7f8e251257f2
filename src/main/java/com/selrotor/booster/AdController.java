package com.selrotor.booster;

import android.app.Activity;

/**
 * An ad item held by a screen and released with it: destroy frees it.
 */
public class AdController {
    private AdItem2 ad;

    public AdController(AdItem2 ad) {
        this.ad = ad;
    }

    public void destroy(Activity activity) {
        if (ad != null) {
            ad.release();
            ad = null;
        }
    }
}
