/*
 * Receives rewarded video events for load, show, progress, pause, reward, completion and failure.
 * The reward event carries the result and a completion value.
 */
package com.selrotor.booster;

public interface VideoAdListener {
    void onVideoCompleted(RewardedAdBase videoAd);

    void onVideoFailed(RewardedAdBase videoAd);

    void onVideoLoaded(RewardedAdBase videoAd);

    void onVideoPaused(RewardedAdBase videoAd);

    void onVideoProgress(RewardedAdBase videoAd, long progress);

    void onVideoRewarded(AdResult adResult, RewardedAdBase videoAd,
                            long completion);

    void onVideoShown(AdResult adResult, RewardedAdBase videoAd);
}
