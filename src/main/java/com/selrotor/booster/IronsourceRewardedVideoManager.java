/*
 * Runs IronSource demand-only rewarded videos for the shared AdManager flow, keyed by placement
 * id. initSdk starts the shared IronSource initialization and installs the listener only when that
 * start reports success. loadAd validates the placement and network, then either reports an
 * already-available video or asks the SDK to load one. The listener turns each SDK event,
 * including the reward, into the matching notify call and closes the load trace. The single
 * instance also relays resume and pause of ad activities to IronSource.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import net.vallara.ads.adadapter.IronsourceRewardedVideoAdapter.IronsourceRewardedVideoAdapter;

public class IronsourceRewardedVideoManager extends AdManager{

    private static final String TAG = "AcbIronsourceRewardedVideoManager";

    private static IronsourceRewardedVideoManager instance = null;
    /**
     * Holds only the latest load's trace id; load success and failure end whichever id is stored.
     */
    private String traceId;
    private IronsourceRewardedVideoManager(){
        AppContext.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // RewardedVideoManager decides which activity classes belong to ad screens; only
                // those are relayed.
                if (RewardedVideoManager.getInstance().isAdClass(activity.getComponentName().getClassName())) {
                    IronSource.onResume(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (RewardedVideoManager.getInstance().isAdClass(activity.getComponentName().getClassName())) {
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

    public static IronsourceRewardedVideoManager getInstance() {
        // Double-checked creation under the class lock keeps the constructor, and its callback
        // registration, to one run.
        if (instance == null) {
            synchronized (IronsourceRewardedVideoManager.class) {
                if (instance == null) {
                    instance = new IronsourceRewardedVideoManager();
                }
            }
        }
        return instance;
    }

    /**
     * ad 状态改变监听器
     */
    private ISDemandOnlyRewardedVideoListener listener = new ISDemandOnlyRewardedVideoListener() {

        @Override
        public void onRewardedVideoAdOpened(String placementId) {
            ModuleLog.debug(TAG, "onRewardedVideoAdOpened");
            notifyShown(placementId);
        }

        @Override
        public void onRewardedVideoAdShowFailed(String placementId, IronSourceError error) {
            // The SDK error is logged, and its toString() becomes the vendor error message.
            ModuleLog.debug(TAG, "onRewardedVideoAdShowFailed, error=" + error);
            notifyShowFailed(placementId, AdErrorFactory.createVendorError("IronsourceRewardedVideo", error.toString()));
        }

        @Override
        public void onRewardedVideoAdLoadSuccess(String placementId) {
            ModuleLog.debug(TAG, "onRewardedVideoAdLoadSuccess");

            // Ending the trace before notifyLoaded keeps listener work out of the traced wait.
            AdTraceSession.end(traceId);
            notifyLoaded(placementId);
        }

        @Override
        public void onRewardedVideoAdLoadFailed(String placementId, IronSourceError error) {
            ModuleLog.debug(TAG, "onRewardedVideoAdLoadFailed");

            AdTraceSession.end(traceId);
            AdError2 adError = AdErrorFactory.createVendorError("IronsourceRewardedVideo", error.getErrorMessage());
            notifyLoadFailed(placementId, adError);
        }

        @Override
        public void onRewardedVideoAdClosed(String placementId) {
            ModuleLog.debug(TAG, "onRewardedVideoAdClosed");
            notifyClosed(placementId);
        }

        @Override
        public void onRewardedVideoAdRewarded(String placementId) {
            ModuleLog.debug(TAG, "onRewardedVideoAdRewarded");
            // The reward arrives as its own event, separate from close, and is forwarded as
            // notifyRewarded.
            notifyRewarded(placementId);
        }

        @Override
        public void onRewardedVideoAdClicked(String placementId) {
            ModuleLog.debug(TAG, "onRewardedVideoAdClicked");
            notifyClicked(placementId);
        }
    };

    /**
     * Nothing to prepare or free per placement, so both hooks stay empty.
     */
    @Override
    protected void onAdReady(String placementId, AdAdapter adapter) {

    }

    @Override
    protected void destroyAd(String placementId, AdDisplayCallback callback) {

    }

    @Override
    protected void initSdk(final Application app, final Handler mainHandler, final Runnable runnable) {
        // 1 初始化SDK
        IronsourceCommon.initializeRewardedVideo(app, new Runnable() {
            @Override
            public void run() {
                // Reads the same flag as the interstitial manager, since both start through
                // initializeRewardedVideo.
                if (IronsourceCommon.isRewardedVideoInitialized()) {
                    // The listener goes in before success is announced, so any load started from
                    // that callback gets its results.
                    IronSource.setISDemandOnlyRewardedVideoListener(listener);
                    notifyInitSuccess(mainHandler, runnable);
                } else {
                    notifyInitFailed(mainHandler, runnable);
                }
            }
        }, mainHandler);
    }

    @Override
    protected void loadAd(String placementId, AdAdapter adapter) {
        // Requires an IronsourceRewardedVideoAdapter; the cast happens before validation.
        AdConfig3 adConfig = ((IronsourceRewardedVideoAdapter) adapter).N_();

        ((BaseAdAdapter) adapter).reportStart();
        // An empty placement yields error 15; an unavailable required network yields error 14.
        if (TextUtils.isEmpty(placementId)) {
            ModuleLog.error("IronSource rewardedvideo Adapter onLoad() must have plamentId");
            notifyLoadFailed(placementId, AdErrorFactory.createError(15));
        } else if (!NetworkChecker.isAvailable(AppContext.getContext(), adConfig.getRequiredNetwork())) {
            notifyLoadFailed(placementId, AdErrorFactory.createError(14));
        } else {
            // An available video skips the request and the trace and is reported loaded at once.
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(placementId)) {
                notifyLoaded(placementId);
            } else {
                try {
                    BaseAdAdapter adapter2 = (BaseAdAdapter) adapter;
                    adapter2.reportStart();
                } catch (Throwable e) {
                    try {
                        CrashReporter.getInstance().logException(e);
                    } catch (Throwable throwable) {
                    }
                }
                traceId = AdTraceSession.start("adapter_request_async", "vendor", "IRONSOURCEREWARDEDVIDEO");
                // The result arrives later through onRewardedVideoAdLoadSuccess or
                // onRewardedVideoAdLoadFailed.
                IronSource.loadISDemandOnlyRewardedVideo(placementId);
            }
        }
    }

    @Override
    protected void showAd(String placementId, AdDisplayCallback callback) {
        // Nothing happens for an empty or unavailable placement; display events come only through
        // the listener.
        if (!TextUtils.isEmpty(placementId) && IronSource.isISDemandOnlyRewardedVideoAvailable(placementId)) {
            IronSource.showISDemandOnlyRewardedVideo(placementId);
        }
    }
}
