package com.selrotor.booster;

import android.app.Activity;

import java.util.List;
import java.util.Map;

/**
 * Loads and shows the ads an H5 game asks for through its GameBridge: one interstitial and one
 * rewarded video at a time. Results go back to the game as JSON, {"code":0} for success and
 * {"code":1} for failure.
 */
public class FeastAdManager {
    static final String RESULT_SUCCESS = "{\"code\":0}";
    static final String RESULT_FAILED = "{\"code\":1}";

    private AdLoader interstitialLoader;
    private InterstitialAdBase interstitialAd;
    private RewardedVideoLoader rewardedLoader;
    private RewardedAdBase rewardedAd;
    private String rewardedPlacement;

    public void loadInterstitialAd(int cpid, String placement, final ResultCallback<String> callback,
                                   Map<String, Object> extras) {
        if (placement == null) {
            callback.onResult(RESULT_FAILED);
            return;
        }
        interstitialLoader = InterstitialAdManager.getInstance().createLoader(placement);
        interstitialLoader.load(1, new AdLoader.LoadListener() {
            @Override
            public void onLoadSuccess(AdLoader adLoader, List<AdClickEvent> ads) {
                for (AdClickEvent ad : ads) {
                    if (ad instanceof InterstitialAdBase) {
                        interstitialAd = (InterstitialAdBase) ad;
                        callback.onResult(RESULT_SUCCESS);
                        return;
                    }
                }
                callback.onResult(RESULT_FAILED);
            }

            @Override
            public void onLoadFailed(AdLoader adLoader, AdError2 adError) {
                callback.onResult(RESULT_FAILED);
            }
        });
    }

    /**
     * The game hears the result when the ad is closed, so it stays paused while the ad shows.
     */
    public void showInterstitialAd(Activity activity, int cpid, String from, final ResultCallback<String> callback,
                                   Map<String, Object> extras) {
        final InterstitialAdBase ad = interstitialAd;
        interstitialAd = null;
        if (ad == null) {
            callback.onResult(RESULT_FAILED);
            return;
        }
        ad.setEventListener(new ShownAdListener() {
            @Override
            public void onAdClosed(AdClickEvent closed) {
                callback.onResult(RESULT_SUCCESS);
            }

            @Override
            public void onAdFailed(AdClickEvent failed, AdError2 error) {
                callback.onResult(RESULT_FAILED);
            }
        });
        EventTracker2.get(cpid).trackEvent("Feast_Ad_Show", from, extras);
        ad.show(activity);
    }

    public void loadRewardedVideo(int cpid, final String placement, final ResultCallback<String> callback,
                                  Map<String, Object> extras) {
        if (placement == null) {
            callback.onResult(RESULT_FAILED);
            return;
        }
        rewardedLoader = RewardedVideoManager.getInstance().createLoader(placement);
        rewardedLoader.load(1, new RewardedVideoLoader.LoadCallback() {
            @Override
            public void onLoadSuccess(RewardedVideoLoader loader, List<RewardedAdBase> ads) {
                if (ads.isEmpty()) {
                    callback.onResult(RESULT_FAILED);
                    return;
                }
                rewardedAd = ads.get(0);
                rewardedPlacement = placement;
                callback.onResult(RESULT_SUCCESS);
            }

            @Override
            public void onLoadFailed(RewardedVideoLoader loader, AdError2 error) {
                callback.onResult(RESULT_FAILED);
            }
        });
    }

    /**
     * The reward is one watched video, named after the placement it was loaded for; no reward
     * reaches the game when the video is closed early or fails.
     */
    public void showRewardedVideo(Activity activity, int cpid, String from, final RewardCallback callback,
                                  Map<String, Object> extras) {
        final RewardedAdBase ad = rewardedAd;
        final String placement = rewardedPlacement;
        rewardedAd = null;
        if (ad == null) {
            return;
        }
        ad.setEventListener(new ShownAdListener() {
            @Override
            public void onAdRewarded(AdClickEvent rewarded) {
                callback.onReward(1, placement);
            }
        });
        EventTracker2.get(cpid).trackEvent("Feast_Ad_Show", from, extras);
        ad.show(activity);
    }

    public void release() {
        if (interstitialLoader != null) {
            interstitialLoader.cancel();
            interstitialLoader = null;
        }
        if (rewardedLoader != null) {
            rewardedLoader.cancel();
            rewardedLoader = null;
        }
        if (interstitialAd != null) {
            interstitialAd.release();
            interstitialAd = null;
        }
        if (rewardedAd != null) {
            rewardedAd.release();
            rewardedAd = null;
        }
    }

    /**
     * An ad being shown reports only what its caller waits for.
     */
    private abstract static class ShownAdListener implements AdClickEvent.AdEventListener {
        @Override
        public void onAdDisplayed(AdClickEvent ad) {
        }

        @Override
        public void onAdClicked(AdClickEvent ad) {
        }

        @Override
        public void onAdClosed(AdClickEvent ad) {
        }

        @Override
        public void onAdFailed(AdClickEvent ad, AdError2 error) {
        }

        @Override
        public void onAdRewarded(AdClickEvent ad) {
        }
    }
}
