// Stand-in for the Facebook Audience Network SDK's NativeAdBase: the common part of NativeAd and
// NativeBannerAd. A load answers onAdLoaded and onMediaDownloaded with a plain ad (or an error,
// "no fill", while the system property booster.ads.nofill is true): a title
// (the advertiser's name), a body and a call to action word; once views are registered, the impression is logged when the ad view is on screen and a tap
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
 * Plain native ad whose callbacks arrive on the main thread.
 */
public abstract class NativeAdBase implements Ad {
    /** The system property that makes every load answer "no fill". */
    public static final String NO_FILL = "booster.ads.nofill";

    /**
     * Which media a native load caches; the plain ad has no media to fetch.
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
                if (Boolean.getBoolean(NO_FILL)) {
                    // The network has no ad for this device, as the host's --no-fill says.
                    if (listener != null) {
                        listener.onError(NativeAdBase.this, new AdError(1001, "No fill"));
                    }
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

    public String getAdvertiserName() {
        return "Sample Ad";
    }

    public String getAdCallToAction() {
        return "Learn More";
    }

    public String getAdSocialContext() {
        return "Sponsored";
    }

    public String getAdBodyText() {
        return "An ad of the Audience Network stand-in.";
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
