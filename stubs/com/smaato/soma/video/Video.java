// Stand-in for the Smaato SDK's Video: a video interstitial. asyncLoadNewBanner() answers
// onReadyToShow with a blank ad; show() reports it shown and, as no video plays, closing at once.
package com.smaato.soma.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;

/**
 * Blank video interstitial whose events arrive on the main thread.
 */
public class Video {
    private final AdSettings adSettings = new AdSettings();
    private VASTAdListener listener;
    private boolean autoPlay;
    private boolean ready;

    public Video(Context context) {
    }

    public void setVastAdListener(VASTAdListener listener) {
        this.listener = listener;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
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
