/*
 * Adapts Chartboost interstitials to the AdManager lifecycle. Chartboost reports through a single
 * delegate keyed by a location string, and the placement id is used as that location, so each
 * delegate callback maps straight to the base manager's per-placement notification. The
 * constructor registers for the application's activity lifecycle and forwards events of
 * whitelisted activities to Chartboost, queueing them in pendingCallbacks while isSdkReady() is
 * false. initSdk applies GDPR consent, replays that queue and then starts ChartboostInitializer.
 * Loading is refused without GDPR consent, and showing happens only when Chartboost already holds
 * an interstitial for the location.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Pair;
import android.os.Handler;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.ChartboostInterstitialAdapter.ChartboostInterstitialAdapter;

public class ChartboostInterstitialManager extends AdManager {
    private static final String TAG = ChartboostInterstitialManager.class.getSimpleName();
    private static ChartboostInterstitialManager instance;
    /**
     * Static queue of action name and activity pairs in arrival order, emptied by
     * flushPendingLifecycle.
     */
    private static List<Pair<String, Activity>> pendingCallbacks = new ArrayList<>();
    /**
     * Installed as Chartboost's delegate on each loadAd; the location s is the placement id given
     * to cacheInterstitial and showInterstitial.
     */
    private ChartboostDelegate chartboostListener = new ChartboostDelegate() {

        @Override
        public boolean shouldDisplayInterstitial(String s) {
            return true;
        }

        @Override
        public void didCacheInterstitial(String s) {
            // A cache callback is double-checked with hasInterstitial; if Chartboost holds none,
            // the load fails with error code 0 and the given message.
            if (Chartboost.hasInterstitial(s)) {
                ChartboostInterstitialManager.this.onAdLoaded(s);
            } else {
                ChartboostInterstitialManager.this.onAdLoadFailed(s, AdErrorFactory.fromCodeAndMessage(0, "Chartboost.hasInterstitial return false"));
            }
            AdLog.info(TAG, "didCacheInterstitial, location = " + s);
        }

        @Override
        public void didFailToLoadInterstitial(String s, CBError.CBImpressionError chartboostError) {
            // A load failure is reported both as a show failure and as a load failure for the same
            // location, with the error enum's name as the message.
            ChartboostInterstitialManager.this.onAdShowFailed(s, AdErrorFactory.fromVendor("ChartboostInterstitial", chartboostError.name()));
            ChartboostInterstitialManager.this.onAdLoadFailed(s, AdErrorFactory.fromVendor("ChartboostInterstitial", chartboostError.name()));
            AdLog.info(TAG, "didFailToLoadInterstitial, error = " + chartboostError.name());
        }

        @Override
        public void didDisplayInterstitial(String s) {
            ChartboostInterstitialManager.this.onAdDisplayed(s);
            AdLog.info(TAG, "didDisplayInterstitial, location = " + s);
        }

        @Override
        public void didDismissInterstitial(String s) {
            ChartboostInterstitialManager.this.onAdDismissed(s);
            AdLog.info(TAG, "didDismissInterstitial, location = " + s);
        }

        @Override
        public void didCloseInterstitial(String s) {
            // Close only logs; onAdDismissed is driven by didDismissInterstitial.
            AdLog.info(TAG, "didCloseInterstitial, location = " + s);
        }

        @Override
        public void didClickInterstitial(String s) {
            ChartboostInterstitialManager.this.onAdClicked(s);
            AdLog.info(TAG, "didClickInterstitial, location = " + s);
        }
    };

    public static ChartboostInterstitialManager getInstance() {
        if (instance == null) {
            synchronized (ChartboostInterstitialManager.class) {
                if (instance == null) {
                    instance = new ChartboostInterstitialManager();
                }
            }
        }
        return instance;
    }

    private ChartboostInterstitialManager() {
        // The callbacks are registered once, when the singleton is built, and are not unregistered
        // here.
        AppContext.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                ChartboostInterstitialManager.this.dispatchLifecycle(activity, "onCreate");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ChartboostInterstitialManager.this.dispatchLifecycle(activity, "onDestroy");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ChartboostInterstitialManager.this.dispatchLifecycle(activity, "onPaused");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ChartboostInterstitialManager.this.dispatchLifecycle(activity, "onResumed");
            }

            // Saved-state events are not forwarded.
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ChartboostInterstitialManager.this.dispatchLifecycle(activity, "onStarted");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ChartboostInterstitialManager.this.dispatchLifecycle(activity, "onStopped");
            }
        });
    }

    // Forwards lifecycle events to Chartboost, or queues them until the SDK is ready.
    private void dispatchLifecycle(Activity activity, String action) {
        // Activities not on InterstitialAdManager's whitelist are neither forwarded nor queued.
        if (!InterstitialAdManager.getInstance().isWhitelisted(activity.getComponentName().getClassName())) {
            return;
        }
        if (isSdkReady()) {
            if (action.equals("onCreate")) {
                Chartboost.onCreate(activity);
            } else if (action.equals("onStarted")) {
                Chartboost.onStart(activity);
            } else if (action.equals("onResumed")) {
                Chartboost.onResume(activity);
            } else if (action.equals("onPaused")) {
                Chartboost.onPause(activity);
            } else if (action.equals("onStopped")) {
                Chartboost.onStop(activity);
            } else if (action.equals("onDestroy")) {
                Chartboost.onDestroy(activity);
            }
        } else {
            // Queued events keep their order and hold a reference to the activity until flushed.
            Pair<String, Activity> p = new Pair<>(action, activity);
            pendingCallbacks.add(p);
        }
    }

    /**
     * Replays queued events in arrival order with the same action-to-call mapping as
     * dispatchLifecycle, then empties the queue; an unknown action name is skipped.
     */
    private void flushPendingLifecycle() {
        for (Pair<String, Activity> p : pendingCallbacks) {
            if (p.first.equals("onCreate")) {
                Chartboost.onCreate(p.second);
            } else if (p.first.equals("onResumed")) {
                Chartboost.onResume(p.second);
            } else if (p.first.equals("onStarted")) {
                Chartboost.onStart(p.second);
            } else if (p.first.equals("onPaused")) {
                Chartboost.onPause(p.second);
            } else if (p.first.equals("onStopped")) {
                Chartboost.onStop(p.second);
            } else if (p.first.equals("onDestroy")) {
                Chartboost.onDestroy(p.second);
            }
        }
        pendingCallbacks.clear();
    }

    @Override
    protected void cancelLoad(String placementId, AdManager.AdAdapter adapter) {
    }

    @Override
    protected void releaseAd(String placementId, AdDisplayCallback callback) {
    }

    @Override
    protected void initSdk(Application application, final Handler workHandler, final Runnable callback) {
        Runnable initCallback = new Runnable() {
            @Override
            public void run() {
                if (ChartboostInitializer.isInitialized()) {
                    onInitSucceeded(workHandler, callback);
                } else {
                    onInitFailed(workHandler, callback);
                }
            }
        };
        // Consent is forwarded before the SDK starts, though the SDK call itself runs later on the
        // work handler.
        setGdprConsent(AdsManager2.getInstance().isGdprConsentGranted());
        flushPendingLifecycle();
        ChartboostInitializer.initialize(application, initCallback, workHandler);
    }

    @Override
    protected void loadAd(final String placementId, AdAdapter adapter) {
        // Without GDPR consent, no request is made and the load fails with a vendor error.
        if (AdsManager2.getInstance().isGdprConsentGranted()) {
            try {
                // setDelegate and startPending share one try, so if setDelegate throws,
                // startPending is skipped but the load continues.
                Chartboost.setDelegate(chartboostListener);
                ((BaseAdAdapter) adapter).startPending();
            } catch (Throwable e) {
                try {
                    CrashReporter.getInstance().logException(e);
                } catch (Throwable ignored) {
                }
            }

            // An interstitial already cached for the location counts as loaded at once; otherwise
            // cacheInterstitial is requested, and the result arrives through didCacheInterstitial
            // or didFailToLoadInterstitial.
            if (Chartboost.hasInterstitial(placementId)) {
                onAdLoaded(placementId);
            } else {
                ChartboostInterstitialAdapter chartboostAdapter = (ChartboostInterstitialAdapter) adapter;
                AdConfig3 adConfig = chartboostAdapter.getVendorConfig();
                if (NetworkChecker.isNetworkAllowed(AppContext.getContext(), adConfig.getNetworkMode())) {
                    Chartboost.cacheInterstitial(placementId);
                } else {
                    // When NetworkChecker rejects the configured network mode, nothing is cached
                    // and the load fails with error code 14.
                    onAdLoadFailed(placementId, AdErrorFactory.fromCode(14));
                }
            }
        } else {
            onAdLoadFailed(placementId, AdErrorFactory.fromVendor("chartboost interstitial", "custom is disagree GDPR!!!"));
        }
    }

    @Override
    protected void showAd(String placementId, AdDisplayCallback displayCallback) {
        // If nothing is cached for the location, showAd returns without any callback.
        if (Chartboost.hasInterstitial(placementId)) {
            Chartboost.showInterstitial(placementId);
        }
    }

    /**
     * Delegates to ChartboostInitializer, so consent changes reach the SDK through the same
     * work-handler path.
     */
    public void setGdprConsent(boolean consent) {
        ChartboostInitializer.setGdprConsent(consent);
    }
}
