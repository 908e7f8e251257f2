/*
 * Manages a single ironSource banner at a time inside a singleton manager. Creating the manager
 * hooks the app's activity lifecycle, so tracked activities pass resume and pause on to the SDK.
 * init runs the shared banner SDK setup. loadAd checks the network, maps the config size to one of
 * two supported banner sizes, creates the banner on the current activity and loads it. One shared
 * listener reports load, failure and click under TAG, getBannerView hands out the latest banner,
 * and destroyAd destroys it.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.adadapter.IronsourceBannerAdapter.IronsourceBannerAdapter;

/**
 * 这个需要activity什么时候pause、resume，得监听下系统生命周期
 */
public class IronsourceBannerManager extends AdManager {
    /**
     * The simple class name serves as the key for listener events, and IronsourceBannerAd uses it
     * to unregister.
     */
    public static final String TAG = IronsourceBannerManager.class.getSimpleName();
    private static IronsourceBannerManager instance = null;
    /**
     * Most recently created banner, replaced on every loadAd that gets as far as createBanner.
     */
    private IronSourceBannerLayout bannerView;
    private String requestTraceId;
    /**
     * One listener is shared by every banner created. It carries no placement id, so its events
     * are reported under TAG.
     */
    private BannerListener bannerListener = new BannerListener() {

        @Override
        public void onBannerAdClicked() {
            AdLog.debug("AcbIronsourceBannerManager", "onAdClicked");
            onAdClicked(TAG);

        }

        @Override
        public void onBannerAdLoaded() {
            AdTraceSession.end(requestTraceId);
            AdLog.debug("AcbIronsourceBannerManager", "onBannerAdLoaded");
            onAdLoaded(TAG);
        }

        @Override
        public void onBannerAdLoadFailed(IronSourceError error) {
            AdTraceSession.end(requestTraceId);
            AdLog.debug("AcbIronsourceBannerManager", "onBannerAdLoadFailed");
            Map<String, Object> extraInfo = new HashMap<>();
            extraInfo.put("IronSourceError", error);
            // The SDK's error message becomes the vendor error passed to onLoadFailed.
            AdError2 adError = AdErrorFactory.fromVendor("IronsourceBanner", error.getErrorMessage());
            onLoadFailed(TAG, adError);
        }
    };

    public static IronsourceBannerManager getInstance() {
        if (instance == null) {
            synchronized (IronsourceBannerManager.class) {
                if (instance == null) {
                    instance = new IronsourceBannerManager();
                }
            }
        }
        return instance;
    }

    private IronsourceBannerManager() {
        // Registered once, when the singleton is first created, so it stays active for the
        // application's lifetime; AppContext must already hold the application by then.
        AppContext.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only activities whose class name is tracked pass resume and pause on to the SDK.
                if (AdManager2.getInstance().isTrackedActivity(activity.getComponentName().getClassName())) {
                    IronSource.onResume(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (AdManager2.getInstance().isTrackedActivity(activity.getComponentName().getClassName())) {
                    IronSource.onPause(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

    }

    @Override
    protected void onAdReady(String placementId, AdAdapter adapter) {

    }

    @Override
    protected void destroyAd(String placementId, AdDisplayCallback callback) {
        // The listener is detached before destroying, so later SDK events from this banner are no
        // longer reported.
        if (bannerView != null) {
            bannerView.setBannerListener(null);
            IronSource.destroyBanner(bannerView);
        }
    }

    /**
     * Reads the banner setup flag directly, so readiness reflects only the banner setup, not the
     * rewarded video one.
     */
    @Override
    public boolean isSdkReady() {
        return IronsourceCommon.isBannerInitialized();
    }

    @Override
    protected void init(Application application, final Handler handler, final Runnable initCompleteCB) {
        // The callback runs after the shared banner setup whether or not it succeeded, so the flag
        // chooses between onSdkReady and onSdkFailed.
        IronsourceCommon.initializeBanner(application, new Runnable() {
            @Override
            public void run() {
                if (IronsourceCommon.isBannerInitialized()) {
                    onSdkReady(handler, initCompleteCB);
                } else {
                    onSdkFailed(handler, initCompleteCB);
                }
            }
        }, handler);
    }

    @Override
    protected void loadAd(String placementId, AdAdapter adapter) {
        AdConfig3 config = ((IronsourceBannerAdapter) adapter).N_();
        if (!NetworkChecker.isNetworkAvailable(AppContext.getContext(), config.getNetworkPolicy())) {
            onLoadFailed(placementId, AdErrorFactory.fromCode(14));
            return;
        }
        ISBannerSize size;

        // Only two config sizes are accepted. For example, 300x250 and 320x50 map to matching
        // banner sizes, while 728x90 fails with code 16 before any banner is created.
        if (config.getSize().getWidth() == 300 && config.getSize().getHeight() == 250) {
            size = new ISBannerSize(300, 250);
        } else if (config.getSize().getWidth() == 320 && config.getSize().getHeight() == 50) {
            size = new ISBannerSize(320, 50);
        } else {
            onLoadFailed(placementId, AdErrorFactory.fromCode(16));
            return;
        }

        // A banner needs a current activity; without one the load fails with code 23.
        if (AdsManager2.getInstance().getCurrentActivity() == null) {
            AdLog.log("IronSource interstital Adapter onLoad() must have activity");
            onLoadFailed(placementId, AdErrorFactory.fromCode(23));
            return;
        }

        // The new layout replaces the field before loading starts, so getBannerView returns it
        // even while the load is still pending.
        bannerView = IronSource.createBanner(AdsManager2.getInstance().getCurrentActivity(), size);
        if (bannerView != null) {
            bannerView.setBannerListener(bannerListener);
            // A reportStart failure is logged and swallowed so the load proceeds.
            try {
                ((BaseAdAdapter) adapter).reportStart();
            } catch (Throwable thr) {
                try {
                    CrashReporter.getInstance().logException(thr);
                } catch (Throwable ex) {
                }
            }
            // The trace covers the asynchronous request until the listener's loaded or failed
            // callback ends it.
            requestTraceId = AdTraceSession.begin("adapter_request_async", "vendor", "IRONSOURCEBANNER");
            IronSource.loadBanner(bannerView);
        } else {
            AdError2 adError = AdErrorFactory.fromVendor("ironsourcebanner", "IronSource.createBanner=null");
            onLoadFailed(placementId, adError);
        }
    }

    /**
     * Empty because the banner appears once the layout from getBannerView is placed in a view.
     */
    @Override
    protected void showAd(String placementId, AdDisplayCallback callback) {

    }

    /**
     * Returns null before the first created banner, and otherwise the latest layout, whatever its
     * load result.
     */
    protected IronSourceBannerLayout getBannerView() {
        return bannerView;
    }
}
