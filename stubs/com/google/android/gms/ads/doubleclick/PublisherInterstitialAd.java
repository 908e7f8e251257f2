// Stand-in for the Google Mobile Ads SDK's PublisherInterstitialAd: a blank Ad Manager (DFP)
// interstitial, loaded from the start as it needs no download. show() reports it opened with its
// impression and, with nothing to look at, closed at once.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

/**
 * Blank Ad Manager interstitial whose events arrive on the main thread.
 */
public final class PublisherInterstitialAd {
    private AdListener adListener;
    private boolean loaded = true;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Loads the blank ad: the listener hears that it loaded, on the main looper. */
    public void loadAd(PublisherAdRequest request) {
        loaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Shows the ad once; afterwards show does nothing.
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
