// Stand-in for the Chartboost SDK's Chartboost class: start-up, consent, activity lifecycle and the
// interstitial and rewarded video locations. Starting succeeds at once, without a network. Caching a
// location answers with a blank ad; showing one asks the delegate, then reports it displayed and,
// with nothing to look at, dismissed and closed at once, with no reward.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * SDK-wide Chartboost state; delegate events arrive on the main thread.
 */
public class Chartboost {
    private static ChartboostDelegate delegate;
    private static volatile boolean dataCollectionRestricted;
    private static volatile boolean autoCacheAds = true;
    private static final Set<String> cachedInterstitials = new HashSet<>();
    private static final Set<String> cachedRewardedVideos = new HashSet<>();

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
    }

    public static void setAdTypes(ChartboostConstants.ChartboostAdTypes adTypes) {
    }

    public static void setAutoCacheAds(boolean autoCache) {
        autoCacheAds = autoCache;
    }

    public static void restrictDataCollection(Context context, boolean restrict) {
        dataCollectionRestricted = restrict;
    }

    public static synchronized void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    /** The blank ads run nothing tied to the host activity's lifecycle. */
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void cacheInterstitial(final String location) {
        post(new Runnable() {
            @Override
            public void run() {
                ChartboostDelegate current;
                synchronized (Chartboost.class) {
                    cachedInterstitials.add(location);
                    current = delegate;
                }
                if (current != null) {
                    current.didCacheInterstitial(location);
                }
            }
        });
    }

    public static synchronized boolean hasInterstitial(String location) {
        return cachedInterstitials.contains(location);
    }

    public static void showInterstitial(final String location) {
        post(new Runnable() {
            @Override
            public void run() {
                final ChartboostDelegate current = currentDelegate();
                if (current != null && !current.shouldDisplayInterstitial(location)) {
                    return;
                }
                synchronized (Chartboost.class) {
                    cachedInterstitials.remove(location);
                }
                if (current == null) {
                    return;
                }
                current.didDisplayInterstitial(location);
                post(new Runnable() {
                    @Override
                    public void run() {
                        current.didDismissInterstitial(location);
                        current.didCloseInterstitial(location);
                    }
                });
            }
        });
    }

    public static void cacheRewardedVideo(final String location) {
        post(new Runnable() {
            @Override
            public void run() {
                ChartboostDelegate current;
                synchronized (Chartboost.class) {
                    cachedRewardedVideos.add(location);
                    current = delegate;
                }
                if (current != null) {
                    current.didCacheRewardedVideo(location);
                }
            }
        });
    }

    public static synchronized boolean hasRewardedVideo(String location) {
        return cachedRewardedVideos.contains(location);
    }

    public static void showRewardedVideo(final String location) {
        post(new Runnable() {
            @Override
            public void run() {
                final ChartboostDelegate current = currentDelegate();
                if (current != null && !current.shouldDisplayRewardedVideo(location)) {
                    return;
                }
                synchronized (Chartboost.class) {
                    cachedRewardedVideos.remove(location);
                }
                if (current == null) {
                    return;
                }
                current.didDisplayRewardedVideo(location);
                post(new Runnable() {
                    @Override
                    public void run() {
                        current.didDismissRewardedVideo(location);
                        current.didCloseRewardedVideo(location);
                    }
                });
            }
        });
    }

    private static synchronized ChartboostDelegate currentDelegate() {
        return delegate;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
