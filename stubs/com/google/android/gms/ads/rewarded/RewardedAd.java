// Stand-in for the Google Mobile Ads SDK's RewardedAd: a load answers onRewardedAdLoaded with a blank
// ad; show() reports it opened and, as no video plays, closed at once without a reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

/**
 * Blank rewarded ad whose events arrive on the main thread.
 */
public final class RewardedAd {
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(PublisherAdRequest request, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                callback.onRewardedAdLoaded();
            }
        });
    }

    /**
     * Shows the loaded ad once; without one the callback hears onRewardedAdFailedToShow.
     */
    public void show(Activity activity, final RewardedAdCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (!loaded) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRewardedAdFailedToShow(0); // 0: the SDK's internal-error code
                }
            });
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdOpened();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdClosed();
            }
        });
    }
}
