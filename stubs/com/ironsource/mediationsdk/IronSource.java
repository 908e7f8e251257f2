// Stand-in for the ironSource SDK's IronSource class: init, consent, lifecycle, banners and the
// demand-only interstitial and rewarded video instances. Init succeeds at once, without a network.
// Loads answer with blank ads; showing one reports it shown (opened) and, with nothing to look at,
// closed at once, with no reward.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.HashSet;
import java.util.Set;

/**
 * SDK-wide ironSource state; events arrive on the main thread.
 */
public class IronSource {

    /** The ad units an app initializes. */
    public enum AD_UNIT {
        REWARDED_VIDEO, INTERSTITIAL, BANNER
    }

    /** Error code the SDK uses for showing an instance that has no ad loaded. */
    private static final int ERROR_NO_ADS_TO_SHOW = 509;

    private static volatile boolean consent;
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> availableRewardedVideos = new HashSet<>();

    private IronSource() {
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void setConsent(boolean consentGiven) {
        consent = consentGiven;
    }

    /** The blank ads run nothing that would pause with the activity. */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(final IronSourceBannerLayout banner) {
        post(new Runnable() {
            @Override
            public void run() {
                banner.setLoaded(true);
                if (banner.getBannerListener() != null) {
                    banner.getBannerListener().onBannerAdLoaded();
                }
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.setLoaded(false);
        banner.setBannerListener(null);
    }

    public static synchronized void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static synchronized boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static void loadISDemandOnlyInterstitial(final String instanceId) {
        post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyInterstitialListener listener;
                synchronized (IronSource.class) {
                    readyInterstitials.add(instanceId);
                    listener = interstitialListener;
                }
                if (listener != null) {
                    listener.onInterstitialAdReady(instanceId);
                }
            }
        });
    }

    public static void showISDemandOnlyInterstitial(final String instanceId) {
        final boolean ready;
        final ISDemandOnlyInterstitialListener listener;
        synchronized (IronSource.class) {
            ready = readyInterstitials.remove(instanceId);
            listener = interstitialListener;
        }
        if (listener == null) {
            return;
        }
        if (!ready) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onInterstitialAdShowFailed(instanceId,
                            new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show"));
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdShowSucceeded(instanceId);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdClosed(instanceId);
            }
        });
    }

    public static synchronized void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static synchronized boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return availableRewardedVideos.contains(instanceId);
    }

    public static void loadISDemandOnlyRewardedVideo(final String instanceId) {
        post(new Runnable() {
            @Override
            public void run() {
                ISDemandOnlyRewardedVideoListener listener;
                synchronized (IronSource.class) {
                    availableRewardedVideos.add(instanceId);
                    listener = rewardedVideoListener;
                }
                if (listener != null) {
                    listener.onRewardedVideoAdLoadSuccess(instanceId);
                }
            }
        });
    }

    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        final boolean available;
        final ISDemandOnlyRewardedVideoListener listener;
        synchronized (IronSource.class) {
            available = availableRewardedVideos.remove(instanceId);
            listener = rewardedVideoListener;
        }
        if (listener == null) {
            return;
        }
        if (!available) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedVideoAdShowFailed(instanceId,
                            new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show"));
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdOpened(instanceId);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdClosed(instanceId);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
