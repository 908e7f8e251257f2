// Stand-in for the Smaato SDK's Interstitial: asyncLoadNewBanner() answers onReadyToShow with a blank
// ad; show() reports it shown and, with nothing to look at, closing at once.
package com.smaato.soma.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;

/**
 * Blank interstitial whose events arrive on the main thread.
 */
public class Interstitial {
    private final AdSettings adSettings = new AdSettings();
    private InterstitialAdListener listener;
    private boolean ready;

    public Interstitial(Context context) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.onReadyToShow();
                }
            }
        });
    }

    /**
     * Shows the loaded ad once; without one nothing happens.
     */
    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onWillShow();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onWillClose();
                }
            }
        });
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
