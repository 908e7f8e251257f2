// Stand-in for the Tapjoy SDK's TJPlacement: one placement's content. requestContent() answers
// onRequestSuccess and onContentReady with blank content; showContent() reports it shown and, as the
// blank content has nothing to look at, dismissed at once. No video plays, so no video events come.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Blank placement content whose events arrive on the main thread.
 */
public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean contentAvailable;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /** Mediation details travel with a real request; the blank content does not need them. */
    public void setMediationName(String mediationName) {
    }

    public void setAdapterVersion(String adapterVersion) {
    }

    public void setAuctionData(HashMap<String, String> auctionData) {
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void requestContent() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                contentAvailable = true;
                if (listener != null) {
                    listener.onRequestSuccess(TJPlacement.this);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                contentReady = true;
                if (listener != null) {
                    listener.onContentReady(TJPlacement.this);
                }
            }
        });
    }

    /**
     * Shows the ready content once; without ready content nothing happens.
     */
    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        contentAvailable = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onContentShow(TJPlacement.this);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onContentDismiss(TJPlacement.this);
                }
            }
        });
    }
}
