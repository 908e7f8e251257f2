/*
 * Drives IronSource demand-only interstitials for the shared AdManager flow, keyed by placement
 * id. initSdk must succeed first: it runs the shared IronSource initialization and only then
 * installs the listener, so SDK events from before that point never reach this class. loadAd
 * either reports an already-ready placement at once or starts a network request. The result of
 * that request arrives later through the listener, which ends the trace opened by loadAd and
 * forwards each event to the matching notify method. The single lazily created instance also
 * relays activity resume and pause to IronSource.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;

import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.adadapter.IronsourceInterstitialAdapter.IronsourceInterstitialAdapter;

public class IronsourceInterstitialManager extends AdManager{

    private static final String TAG = "AcbIronsourceInterstitialManager";

    private static IronsourceInterstitialManager instance = null;
    /**
     * Trace id of the most recent network load; the ready and load-failed callbacks end whichever
     * id is stored, so a second load begun before the first answers replaces it.
     */
    private String traceId;
    /**
     * Runs once, from getInstance, so the lifecycle callbacks are registered on the application a
     * single time.
     */
    private IronsourceInterstitialManager(){
        AppContext.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Forwards resume and pause only for activities that InterstitialAdManager reports as ad
                // classes. All other activities are ignored.
                if (InterstitialAdManager.getInstance().isAdClass(activity.getComponentName().getClassName())) {
                    IronSource.onResume(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (InterstitialAdManager.getInstance().isAdClass(activity.getComponentName().getClassName())) {
                    IronSource.onPause(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 获取实例
     */
    public static IronsourceInterstitialManager getInstance() {
        if (instance == null) {
            synchronized (IronsourceInterstitialManager.class) {
                if (instance == null) {
                    instance = new IronsourceInterstitialManager();
                }
            }
        }
        return instance;
    }

    /**
     * 广告状态改变监听
     */
    private ISDemandOnlyInterstitialListener listener = new ISDemandOnlyInterstitialListener() {

        @Override
        public void onInterstitialAdShowSucceeded(String placementID) {
            ModuleLog.debug(TAG, "onInterstitialAdShowSucceeded");
            notifyShown(placementID);
        }

        @Override
        public void onInterstitialAdShowFailed(String placementID, IronSourceError error) {
            ModuleLog.debug(TAG, "onInterstitialAdShowFailed");
            // Show failures carry the error's toString() text, while load failures below use
            // getErrorMessage().
            notifyShowFailed(placementID, AdErrorFactory.createVendorError("IronsourceInterstitial", error.toString()));
        }

        @Override
        public void onInterstitialAdReady(String placementID) {
            // Ends the trace before notifying, so the traced span covers only the wait between
            // loadISDemandOnlyInterstitial and this callback.
            AdTraceSession.end(traceId);
            ModuleLog.debug(TAG, "onInterstitialAdReady");
            notifyLoaded(placementID);
        }

        @Override
        public void onInterstitialAdLoadFailed(String placementId, IronSourceError error) {
            AdTraceSession.end(traceId);
            ModuleLog.debug(TAG, "onInterstitialAdLoadFailed");

            Map stopReportExtra = new HashMap();
            stopReportExtra.put("IronSourceError", error);
            AdError2 adError = AdErrorFactory.createVendorError("IronsourceInterstitial", error.getErrorMessage());
            notifyLoadFailed(placementId, adError);

        }

        @Override
        public void onInterstitialAdClicked(String placementID) {
            ModuleLog.debug(TAG, "onInterstitialAdClicked");
            notifyClicked(placementID);
        }

        @Override
        public void onInterstitialAdClosed(String placementID) {
            ModuleLog.debug(TAG, "onInterstitialAdClosed");
            notifyClosed(placementID);
        }
    };

    /**
     * Both hooks are empty: this manager keeps no per-placement objects to set up or release.
     */
    @Override
    protected void onAdReady(String placementId, AdAdapter adapter) {

    }

    @Override
    protected void destroyAd(String placementId, AdDisplayCallback callback) {

    }

    @Override
    protected void initSdk(Application app, final Handler mainHandler, final Runnable runnable) {
        // 初始化SDK
        IronsourceCommon.initializeRewardedVideo(app, new Runnable() {
            @Override
            public void run() {
                if (IronsourceCommon.isRewardedVideoInitialized()) {
                    // Set before notifyInitSuccess so loads triggered by the success callback
                    // already have a listener.
                    IronSource.setISDemandOnlyInterstitialListener(listener);
                    notifyInitSuccess(mainHandler, runnable);
                } else {
                    notifyInitFailed(mainHandler, runnable);
                }
            }
        }, mainHandler);
    }

    @Override
    protected void loadAd(String placementId, AdManager.AdAdapter adapter) {
        // The cast runs before any check, so adapter must be an IronsourceInterstitialAdapter even
        // when the placement id is empty.
        AdConfig3 adConfig = ((IronsourceInterstitialAdapter) adapter).N_();
        // Checks run in order: an empty placement gives error 15, then a missing required network
        // gives error 14; only a placement that passes both reaches the SDK.
        if (TextUtils.isEmpty(placementId)) {
            ModuleLog.error("IronSource interstital Adapter onLoad() must have plamentId");
            notifyLoadFailed(placementId, AdErrorFactory.createError(15));
        } else if (!NetworkChecker.isAvailable(AppContext.getContext(), adConfig.getRequiredNetwork())) {
            notifyLoadFailed(placementId, AdErrorFactory.createError(14));
        } else {
            // A placement already ready in the SDK is reported loaded at once, with no request, no
            // reportStart and no trace.
            if (IronSource.isISDemandOnlyInterstitialReady(placementId)) {
                notifyLoaded(placementId);
            } else {
                // reportStart and crash logging are both wrapped so a failing cast or reporter
                // cannot stop the load request below.
                try {
                    BaseAdAdapter adapter2 = (BaseAdAdapter) adapter;
                    adapter2.reportStart();
                } catch (Throwable e) {
                    try {
                        CrashReporter.getInstance().logException(e);
                    } catch (Throwable throwable) {
                    }
                }
                traceId = AdTraceSession.start("adapter_request_async", "vendor", "IRONSOURCEINTERSTITIAL");
                IronSource.loadISDemandOnlyInterstitial(placementId);
            }
        }
    }

    @Override
    protected void showAd(String placementId, AdDisplayCallback callback) {
        // Shows only a non-empty, ready placement; otherwise it returns without notifying anyone,
        // and the callback argument is never used.
        if (!TextUtils.isEmpty(placementId) && IronSource.isISDemandOnlyInterstitialReady(placementId)) {
            IronSource.showISDemandOnlyInterstitial(placementId);
        }
    }
}
