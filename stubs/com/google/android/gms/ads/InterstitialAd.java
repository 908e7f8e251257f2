// Stand-in for the Google Mobile Ads SDK's InterstitialAd: a blank interstitial, loaded from the start
// as it needs no download. show() reports it opened with its impression and, with nothing to look at,
// closed at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Blank interstitial whose events arrive on the main thread.
 */
public final class InterstitialAd {
    private AdListener adListener;
    private boolean loaded = true;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the ad once; afterwards it is no longer loaded and show does nothing.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
                if (adListener != null) {
                    adListener.onAdImpression();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
