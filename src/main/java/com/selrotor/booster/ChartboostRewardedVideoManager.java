/*
 * Bridges Chartboost's static, location-keyed rewarded video API to the AdManager base class as a
 * lazily created singleton. One ChartboostDelegate turns SDK events for a location into the base
 * class's per-placement notifications such as onAdLoaded, onAdError and onAdDisplayed.
 * Construction registers activity lifecycle callbacks that forward events of ad activities to
 * Chartboost once the manager is ready and queue them before that; initialize replays the queue
 * and then starts Chartboost initialization. loadAd needs GDPR consent and an allowed network, and
 * either reports an already cached video or asks the SDK to cache one.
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

import net.vallara.ads.adadapter.ChartboostRewardedVideoAdapter.ChartboostRewardedVideoAdapter;

public class ChartboostRewardedVideoManager extends AdManager {

    private static ChartboostRewardedVideoManager instance;
    /**
     * Static queue of (event name, activity) pairs recorded while the manager is not ready,
     * replayed in order by initialize.
     */
    private static List<Pair<String, Activity>> pendingActivities = new ArrayList<>();

    /**
     * Installed through Chartboost.setDelegate in loadAd, so SDK callbacks reach this manager only
     * after a load attempt made with consent.
     */
    private ChartboostDelegate listener = new ChartboostDelegate() {
        @Override
        public void didClickRewardedVideo(String location) {
            ChartboostRewardedVideoManager.this.onAdClicked(location);
            AdLog.d("AcbChartboostRewardedVideoManager", "didClickRewardedVideo, location = " + location);
        }

        // Only logged; the close is reported to the base class through didDismissRewardedVideo.
        @Override
        public void didCloseRewardedVideo(String location) {
            AdLog.d("AcbChartboostRewardedVideoManager", "didCloseRewardedVideo, location = " + location);
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            ChartboostRewardedVideoManager.this.onAdRewarded(location);
            AdLog.d("AcbChartboostRewardedVideoManager", "didCompleteRewardedVideo, location = " + location + ", reward = " + reward);
        }

        // The cache callback is confirmed with hasRewardedVideo, and a false result is reported as
        // an error with code 0.
        @Override
        public void didCacheRewardedVideo(String location) {
            if (Chartboost.hasRewardedVideo(location)) {
                ChartboostRewardedVideoManager.this.onAdLoaded(location);
            } else {
                ChartboostRewardedVideoManager.this.onAdError(location, AdErrorFactory.create(0, "Chartboost.hasRewardedVideo return false"));
            }
            AdLog.d("AcbChartboostRewardedVideoManager", "didCacheRewardedVideo, location = " + location);
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            ChartboostRewardedVideoManager.this.onAdDisplayed(location);
            AdLog.d("AcbChartboostRewardedVideoManager", "didDisplayRewardedVideo, location = " + location);
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            ChartboostRewardedVideoManager.this.onAdDismissed(location);
            AdLog.d("AcbChartboostRewardedVideoManager", "didDismissRewardedVideo, location = " + location);
        }

        // A load failure is reported twice, as a load failure and as an ad error, each built from
        // the SDK error's enum name.
        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            ChartboostRewardedVideoManager.this.onAdLoadFailed(location, AdErrorFactory.create("ChartboostRewardedVideo", error.name()));
            ChartboostRewardedVideoManager.this.onAdError(location, AdErrorFactory.create("ChartboostRewardedVideo", error.name()));
            AdLog.d("AcbChartboostRewardedVideoManager", "didFailToLoadRewardedVideo, error = " + error.name());
        }

        // Always lets the SDK display the video.
        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            return true;
        }
    };

    /**
     * Creates the instance on first call, locking on the class so concurrent first calls build
     * only one.
     */
    public static ChartboostRewardedVideoManager getInstance() {
        if (instance == null) {
            synchronized (ChartboostRewardedVideoManager.class) {
                if (instance == null) {
                    instance = new ChartboostRewardedVideoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Listens to lifecycle events of every activity in the application; each event is passed on as
     * a name string that must match the names tested in dispatchActivityEvent. Saving instance
     * state is ignored.
     */
    private ChartboostRewardedVideoManager() {
        AppContext.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                ChartboostRewardedVideoManager.this.dispatchActivityEvent(activity, "onStarted");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ChartboostRewardedVideoManager.this.dispatchActivityEvent(activity, "onStopped");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ChartboostRewardedVideoManager.this.dispatchActivityEvent(activity, "onResumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ChartboostRewardedVideoManager.this.dispatchActivityEvent(activity, "onPaused");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ChartboostRewardedVideoManager.this.dispatchActivityEvent(activity, "onDestroy");
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ChartboostRewardedVideoManager.this.dispatchActivityEvent(activity, "onCreate");
            }
        });
    }

    /**
     * Acts only on activities whose class RewardedVideoManager recognises as an ad class. When
     * ready, the event goes straight to the matching Chartboost lifecycle method; an unrecognised
     * event name does nothing.
     */
    private void dispatchActivityEvent(Activity activity, String event) {
        if (RewardedVideoManager.getInstance().isAdClass(activity.getComponentName().getClassName())) {
            if (isReady()) {
                if (event.equals("onCreate")) {
                    Chartboost.onCreate(activity);
                } else if (event.equals("onStarted")) {
                    Chartboost.onStart(activity);
                } else if (event.equals("onResumed")) {
                    Chartboost.onResume(activity);
                } else if (event.equals("onPaused")) {
                    Chartboost.onPause(activity);
                } else if (event.equals("onStopped")) {
                    Chartboost.onStop(activity);
                } else if (event.equals("onDestroy")) {
                    Chartboost.onDestroy(activity);
                }
            } else {
                // Not ready yet: the event is replayed once initialization starts
                pendingActivities.add(new Pair<>(event, activity));
            }
        }
    }

    /**
     * Replays queued events in arrival order to the same Chartboost methods that
     * dispatchActivityEvent would have called.
     */
    private void dispatchPendingActivityEvents() {
        for (Pair<String, Activity> activityEvent : pendingActivities) {
            if (((String) activityEvent.first).equals("onCreate")) {
                Chartboost.onCreate((Activity) activityEvent.second);
            } else if (((String) activityEvent.first).equals("onResumed")) {
                Chartboost.onResume((Activity) activityEvent.second);
            } else if (((String) activityEvent.first).equals("onStarted")) {
                Chartboost.onStart((Activity) activityEvent.second);
            } else if (((String) activityEvent.first).equals("onPaused")) {
                Chartboost.onPause((Activity) activityEvent.second);
            } else if (((String) activityEvent.first).equals("onStopped")) {
                Chartboost.onStop((Activity) activityEvent.second);
            } else if (((String) activityEvent.first).equals("onDestroy")) {
                Chartboost.onDestroy((Activity) activityEvent.second);
            }
        }
    }

    /**
     * Consent and queued lifecycle events are applied before Chartboost initialization is
     * requested. When that finishes, initCallback checks ChartboostInitializer.isInitialized to
     * choose onInitSucceeded or onInitFailed, passing the handler and callback through.
     */
    @Override
    protected void initialize(Application application, final Handler handler, final Runnable callback) {
        final Runnable initCallback = new Runnable() {
            @Override
            public void run() {
                if (ChartboostInitializer.isInitialized()) {
                    ChartboostRewardedVideoManager.this.onInitSucceeded(handler, callback);
                } else {
                    ChartboostRewardedVideoManager.this.onInitFailed(handler, callback);
                }
            }
        };
        setConsent(AdsManager2.getInstance().isGdprConsentGranted());
        dispatchPendingActivityEvents();
        ChartboostInitializer.initialize(application, initCallback, handler);
    }

    /**
     * Without GDPR consent the load fails at once. With consent it installs the delegate and
     * reports a start on the adapter, sending any failure of those steps to the crash reporter and
     * carrying on. A video already cached is reported as loaded at once; otherwise caching is
     * requested only if the adapter's config allows the current network, else error 14 is
     * reported. The result of caching arrives later through the delegate.
     */
    @Override
    protected void loadAd(String placementId, AdAdapter adapter) {
        if (AdsManager2.getInstance().isGdprConsentGranted()) {
            try {
                Chartboost.setDelegate(this.listener);
                ((BaseAdAdapter) adapter).reportStart();
            } catch (Throwable e) {
                try {
                    CrashReporter.getInstance().report(e);
                } catch (Throwable th) {
                }
            }
            if (Chartboost.hasRewardedVideo(placementId)) {
                onAdLoaded(placementId);
                return;
            }
            AdConfig3 adConfig = ((ChartboostRewardedVideoAdapter) adapter).N_();
            if (NetworkChecker.isAllowed(AppContext.getContext(), adConfig.getAllowedNetworks())) {
                Chartboost.cacheRewardedVideo(placementId);
            } else {
                onAdError(placementId, AdErrorFactory.create(14));
            }
        } else {
            onAdError(placementId, AdErrorFactory.create("chartboost rewardedvideo", "custom is disagree GDPR!!!"));
        }
    }

    /**
     * Shows only when a video is cached; otherwise nothing happens and the callback is not
     * notified from here.
     */
    @Override
    protected void showAd(String placementId, AdDisplayCallback callback) {
        if (Chartboost.hasRewardedVideo(placementId)) {
            Chartboost.showRewardedVideo(placementId);
        }
    }

    public void setConsent(boolean isGdprConsentGranted) {
        ChartboostInitializer.setGdprConsent(isGdprConsentGranted);
    }

    @Override
    protected void onAdLoadSuccess(String placementId, AdAdapter adapter) {
    }

    @Override
    protected void onAdShowSuccess(String placementId, AdDisplayCallback callback) {
    }
}
