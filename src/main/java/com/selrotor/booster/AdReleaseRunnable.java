/*
 * Releases each NativeAd4 in the ads list, in list order, when run; ads must be set before run is
 * called.
 */
package com.selrotor.booster;

import java.util.List;

class AdReleaseRunnable implements Runnable {
    List ads;

    @Override
    public void run() {
        for (NativeAd4 ad : (List<NativeAd4>) this.ads) {
            ad.release();
        }
    }
}
