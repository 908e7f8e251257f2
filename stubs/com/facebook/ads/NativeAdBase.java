// Stand-in for the Facebook Audience Network SDK's NativeAdBase: the common part of NativeAd and
// NativeBannerAd. A load answers onAdLoaded and onMediaDownloaded with a blank ad that carries no
// text; once views are registered, the impression is logged when the ad view is on screen and a tap
// on a clickable view reports a click.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Blank native ad whose callbacks arrive on the main thread.
 */
public abstract class NativeAdBase implements Ad {

    /**
     * Which media a native load caches; the blank ad has none.
     */
    public enum MediaCacheFlag {
        NONE, ALL
    }

    private NativeAdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private boolean impressionLogged;
    private View registeredView;
    private List<View> clickableViews = Collections.emptyList();

    private final View.OnClickListener clickReporter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAdClicked(NativeAdBase.this);
            }
        }
    };

    private final View.OnAttachStateChangeListener impressionReporter = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            logImpressionIfShown();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    NativeAdBase(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(NativeAdBase.this);
                }
                if (listener != null) {
                    listener.onMediaDownloaded(NativeAdBase.this);
                }
            }
        });
    }

    public void loadAd(MediaCacheFlag mediaCacheFlag) {
        loadAd();
    }

    public void loadAdFromBid(String bidPayload) {
        loadAd();
    }

    public void loadAdFromBid(String bidPayload, MediaCacheFlag mediaCacheFlag) {
        loadAd();
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    /**
     * The blank ad carries no advertiser, call to action, social context or body text.
     */
    public String getAdvertiserName() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    /**
     * Makes the given views report clicks (the ad view itself when none are given) and watches the
     * ad view for the impression. Any earlier registration is dropped first.
     */
    void register(View view, List<View> clickable) {
        unregisterView();
        registeredView = view;
        clickableViews = clickable == null || clickable.isEmpty()
                ? Collections.singletonList(view) : new ArrayList<>(clickable);
        for (View v : clickableViews) {
            v.setOnClickListener(clickReporter);
        }
        view.addOnAttachStateChangeListener(impressionReporter);
        logImpressionIfShown();
    }

    public void unregisterView() {
        for (View v : clickableViews) {
            v.setOnClickListener(null);
        }
        clickableViews = Collections.emptyList();
        if (registeredView != null) {
            registeredView.removeOnAttachStateChangeListener(impressionReporter);
            registeredView = null;
        }
    }

    public void destroy() {
        unregisterView();
        destroyed = true;
        loaded = false;
    }

    private void logImpressionIfShown() {
        if (loaded && !impressionLogged && registeredView != null && registeredView.isAttachedToWindow()
                && listener != null) {
            impressionLogged = true;
            listener.onLoggingImpression(this);
        }
    }
}
