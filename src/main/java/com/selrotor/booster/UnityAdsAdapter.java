/*
 * Connects the Unity Ads SDK to the AdManager base class through one shared instance. After init
 * succeeds, the SDK listener is set, and it turns each SDK event (ready, start, click, finish,
 * error) into the inherited per-placement callback for the same placement id. init must therefore
 * complete before any events arrive. loadAd sends no load request; it checks the network, reports
 * the start, and then reports loaded or failed depending on whether the SDK is ready for that
 * placement at that moment. UnityInterstitialAd and UnityRewardedVideoAd reach this object through
 * getInstance to register for display events.
 */
package com.selrotor.booster;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class UnityAdsAdapter extends AdManager{

    /**
     * The single shared adapter, created on the first getInstance call while holding the class
     * lock.
     */
    private static UnityAdsAdapter  instance;

    /**
     * Stays null until some getInstance call supplies a context; later calls fill it in only while
     * it is still null.
     */
    protected Context context = null;

    protected UnityAdsAdapter(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    public static UnityAdsAdapter getInstance() {
        return getInstance(null);
    }

    /**
     * A first call of getInstance() creates the instance with a null context, and a later
     * getInstance(ctx) then stores ctx. Once a context is stored, contexts passed in later calls
     * are ignored.
     */
    public static UnityAdsAdapter getInstance(Context context) {
        synchronized (UnityAdsAdapter.class) {
            if (instance == null) {
                if (instance == null) {
                    instance = new UnityAdsAdapter(context);
                }
            } else if (instance.context == null) {
                instance.context = context;
            }
        }
        return instance;
    }

    /**
     * Set on UnityAds only after initialization succeeds (see init), so SDK events arriving
     * earlier do not reach this adapter.
     */
    private IUnityAdsExtendedListener listener= new IUnityAdsExtendedListener() {
        @Override
        public void onUnityAdsClick(String placementId) {
            AdLog.d("UnityAd","onAdClicked");
            UnityAdsAdapter.this.onAdClicked(placementId);
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
            AdLog.d("UnityAd","onUnityAdsPlacementStateChanged");
        }

        @Override
        public void onUnityAdsReady(String placementId) {
            AdLog.d("UnityAd","onUnityAdsReady");
            // SDK readiness for a placement is reported as a successful load for that placement.
            UnityAdsAdapter.this.onAdLoaded(placementId);
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            AdLog.d("UnityAd","onAdDisplayed");
            UnityAdsAdapter.this.onAdDisplayed(placementId);
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            AdLog.d(this.getClass().getSimpleName(), "onUnityAdsFinish");
            AdLog.d("UnityAd","onAdClosed");
            // Only COMPLETED reports a reward; skipped, error or any other state goes straight to
            // the close. The close follows the switch in every case, so when a reward is reported
            // it comes before the close.
            switch (finishState) {
                case COMPLETED:
                    AdLog.d(this.getClass().getSimpleName(), "onUnityAdsReward");
                    AdLog.d("UnityAd","onAdRewarded");
                    UnityAdsAdapter.this.onRewarded(placementId);
                    break;
                case SKIPPED:
                case ERROR:
                default:
                    break;
            }
            AdLog.d(this.getClass().getSimpleName(), "onUnityAdsClosed");
            UnityAdsAdapter.this.onAdClosed(placementId);
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId) {
            AdLog.d("UnityAd","onUnityAdsError");
            AdLog.d(this.getClass().getSimpleName(), "onUnityAdsError");
            // The SDK error's enum name becomes the error message.
            UnityAdsAdapter.this.onLoadFailed(placementId, AdErrorFactory.create(this.getClass().getSimpleName(), unityAdsError.name()));
        }
    };

    /* @see AdManager#init */
    @Override
    protected void init(Application app, final Handler handler, final Runnable runnable) {
        // UnityBannerAdapter uses the same UnityInitializer. The completion checks isInitialized
        // to choose between the success and failure paths, and init passes the caller's handler
        // and runnable through to either one.
        UnityInitializer.initialize(app, new Runnable() {
            @Override
            public void run() {
                if (UnityInitializer.isInitialized()) {
                    UnityAds.setListener(listener);
                    onInitialized(handler, runnable);
                } else {
                    onInitFailed(handler, runnable);
                }
            }
        }, handler);
    }

    @Override
    protected void loadAd(String placementId, AdAdapter adapter) {

        AdConfig3 adRequest = ((BaseAdAdapter)adapter).getConfig();
        // Without network access the load fails with error code 14 and the SDK is not queried.
        if (!NetworkChecker.isAvailable(AppContext.getContext(), adRequest.getNetworkName())) {
            onLoadFailed(placementId, AdErrorFactory.create(14));
        } else {
            // Any exception from reportStart is recorded and swallowed, so the load still
            // proceeds.
            try {
                ((BaseAdAdapter)adapter).reportStart();
            } catch (Throwable t) {
                try {
                    CrashReporter.getInstance().recordException(t);
                } catch (Throwable unused) {
                    // Ignore
                }
            }
            // The finally block ends the trace session even if the readiness check throws.
            String traceId = AdTraceSession.start("adapter_request", "vendor", "UNITY");
            try {
                // The outcome depends only on whether the SDK already holds an ad for this
                // placement; nothing here asks it to fetch one.
                if(UnityAds.isReady(placementId)) {
                    AdLog.d(this.getClass().getSimpleName(), "Unity Ad is ready, just load");
                    onAdLoaded(placementId);
                } else {
                    onLoadFailed(placementId, AdErrorFactory.create(this.getClass().getSimpleName(), "Unity Ad is not ready"));
                }
            } finally {
                AdTraceSession.end(traceId);
            }
        }

    }

    @Override
    protected void loadAdFallback(String placementId, AdAdapter adapter) {
    }

    /**
     * Showing is done by UnityAds.show in UnityInterstitialAd and UnityRewardedVideoAd, which then
     * register their display callbacks with this adapter.
     */
    @Override
    protected void showAd(String placementId, AdDisplayCallback callback) {
    }

    @Override
    protected void showAdFallback(String placementId, AdDisplayCallback callback) {
    }

    @Override
    public boolean isSdkReady() {
        // Both the base readiness and the SDK's own initialization are required.
        return super.isSdkReady() && UnityAds.isInitialized();
    }

}
