package com.selrotor.booster;

public interface VideoAdListener {
    void onVideoCompleted(VideoAd videoAd);

    void onVideoFailed(VideoAd videoAd);

    void onVideoLoaded(VideoAd videoAd);

    void onVideoPaused(VideoAd videoAd);

    /**
     * Progress and completion are reported as long values.
     */
    void onVideoProgress(VideoAd videoAd, long progress);

    /**
     * Reports the result, the video and the completion value together.
     */
    void onVideoRewarded(AdResult adResult, VideoAd videoAd,
                            long completion);

    void onVideoShown(AdResult adResult, VideoAd videoAd);
}
