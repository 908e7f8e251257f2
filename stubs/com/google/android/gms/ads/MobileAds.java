// Stand-in for the Google Mobile Ads SDK's MobileAds: SDK init and app-wide volume. Init succeeds at
// once, without a network.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * App-wide Mobile Ads settings.
 */
public class MobileAds {
    private static volatile boolean appMuted;
    private static volatile float appVolume = 1f;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }
}
