/*
 * Connects Unity banners to the AdManager base class through one shared instance. After init
 * succeeds, the banner listener is set. loadAd asks the SDK to load a banner into the current
 * activity, and the result arrives later through that listener, which caches the delivered view
 * and clears it on unload. getBannerView hands that view out only while UnityAds reports the last
 * requested placement as ready. The cached view and placementId each hold a single value, so only
 * the most recent banner load is tracked.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;

public class UnityBannerAdapter extends AdManager {

    private static UnityBannerAdapter  instance;

    protected Context context = null;

    protected UnityBannerAdapter(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    /**
     * Most recent banner view from the SDK; set on load and cleared on unload.
     */
    private View bannerView;

    private IUnityBannerListener bannerListener = new IUnityBannerListener() {
        @Override
        public void onUnityBannerLoaded(String placementId, View view) {
            AdLog.d("UnityAd","onUnityAdsReady" + view);
            // The view is stored before the inherited onAdLoaded runs, so it can already be
            // fetched through getBannerView when the load is reported.
            bannerView = view;
            UnityBannerAdapter.this.onAdLoaded(placementId);
        }

        @Override
        public void onUnityBannerUnloaded(String placementId) {
            AdLog.d("UnityAd","onUnityBannerUnloaded");
            // After an unload, getBannerView returns null even if the SDK still reports the
            // placement as ready.
            bannerView = null;
        }

        @Override
        public void onUnityBannerShow(String placementId) {
            AdLog.d("UnityAd","onAdDisplayed");
            UnityBannerAdapter.this.onAdDisplayed(placementId);
        }

        @Override
        public void onUnityBannerClick(String placementId) {
            AdLog.d("UnityAd","onAdClicked");
            UnityBannerAdapter.this.onAdClicked(placementId);
        }

        @Override
        public void onUnityBannerHide(String placementId) {
            AdLog.d("UnityAd","onUnityAdsClosed");
            // Hiding the banner is reported as a close.
            UnityBannerAdapter.this.onAdClosed(placementId);
        }

        @Override
        public void onUnityBannerError(String placementId) {
            AdLog.d("UnityAd","onUnityAdsError" + placementId);
            // The placement id doubles as the error message, since the SDK callback gives no other
            // detail.
            UnityBannerAdapter.this.onLoadFailed(placementId, AdErrorFactory.create(this.getClass().getSimpleName(), placementId));
        }
    };

    public static UnityBannerAdapter getInstance() {
        return getInstance(null);
    }

    public static UnityBannerAdapter getInstance(Context context) {
        synchronized (UnityBannerAdapter.class) {
            if (instance == null) {
                if (instance == null) {
                    instance = new UnityBannerAdapter(context);
                }
            } else if (instance.context == null) {
                instance.context = context;
            }
        }
        return instance;
    }

    /* @see AdManager#init */
    @Override
    protected void init(Application app, final Handler handler, final Runnable completion) {
        UnityInitializer.initialize(app, new Runnable() {
            @Override
            public void run() {
                if (UnityInitializer.isInitialized()) {
                    UnityBanners.setBannerListener(bannerListener);
                    onInitialized(handler, completion);
                } else {
                    onInitFailed(handler, completion);
                }
            }
        }, handler);
    }

    @Override
    protected void loadAd(String placementId, AdAdapter adp) {

        AdConfig3 adRequest = ((BaseAdAdapter) adp).getConfig();
        // Remembered for getBannerView's readiness check; each later load replaces it.
        this.placementId = placementId;

        if (!NetworkChecker.isAvailable(AppContext.getContext(), adRequest.getNetworkName())) {
            onLoadFailed(placementId, AdErrorFactory.create(14));
        } else {
            // Loading a Unity banner needs an activity; without one the load fails with error code
            // 23.
            Activity activity = AdsManager2.getInstance().getCurrentActivity();
            if (activity == null) {
                AdLog.d("Unity Banner Adapter must have activity");
                onLoadFailed(placementId, AdErrorFactory.create(23));
            } else {
                try {
                    ((BaseAdAdapter) adp).reportStart();
                } catch (Throwable t) {
                    try {
                        CrashReporter.getInstance().recordException(t);
                    } catch (Throwable unused) {
                        // Ignore
                    }
                }
                String traceId = AdTraceSession.start("adapter_request", "vendor", "UNITYBANNER");
                try {
                    AdLog.d("UnityAd Banner Adapter loadBanner: " + placementId);
                    // Returns before the banner arrives; success or error comes back through
                    // bannerListener.
                    UnityBanners.loadBanner(activity, placementId);
                } finally {
                    AdTraceSession.end(traceId);
                }
            }

        }

    }

    /**
     * Null until the first loadAd call.
     */
    private String placementId ;

    @Override
    protected void loadAdFallback(String placementId, AdAdapter adp) {
    }

    @Override
    protected void showAd(String placementId, AdDisplayCallback callback) {
    }

    @Override
    protected void showAdFallback(String placementId, AdDisplayCallback callback) {
    }

    @Override
    public boolean isSdkReady() {
        return super.isSdkReady() && UnityAds.isInitialized();
    }

    public View getBannerView() {

        AdLog.d("Unity Banner Adapter UnityAds.isReady : " + UnityAds.isReady(placementId));
        // Checks readiness for the last requested placement, not for the view itself; when the SDK
        // is not ready, a cached view is withheld.
        return UnityAds.isReady(placementId) ? bannerView : null;
    }
}
