/*
 * AdLoader for rewarded video: its AdSource comes lazily from RewardedVideoManager, its fake ads
 * are FakeRewardedAd, and load adapts a typed callback to the base listener.
 */
package com.selrotor.booster;

import java.util.List;

public class RewardedVideoLoader extends AdLoader {

    RewardedVideoLoader(String placementName) {
        super(placementName);
    }

    @Override
    protected AdClickEvent createAd() {
        return new FakeRewardedAd(FakeAdConfig.forPlacement(placementName));
    }

    /**
     * Synchronized, so concurrent first calls resolve the source once.
     */
    @Override
    protected synchronized AdSource getSource() {
        if (source == null) {
            source = RewardedVideoManager.getInstance().getAdSource(context, placementName);
        }
        return source;
    }

    public interface LoadCallback {
        void onLoadSuccess(RewardedVideoLoader loader, List<RewardedAdBase> ads);

        void onLoadFailed(RewardedVideoLoader loader, AdError2 error);
    }

    public void load(final int count, final LoadCallback listener) {
        // The base load runs on a ThreadManager executor thread, so its Handler, and every later
        // delivery, is bound to that thread.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A null listener becomes a null base listener, which the base load rejects with
                // code 1, or with an AssertionError when debug logging is on.
                LoadListener callback = listener == null ? null : new LoadListener() {
                    @Override
                    public void onLoadSuccess(AdLoader loader, List<AdClickEvent> ads) {
                        //add new loaded ads into ram cache
                        AdInstanceCache.getInstance().addAds(placementName, ads);
                        // Every delivered ad is cached first, but the caller sees only the
                        // RewardedAdBase ones.
                        listener.onLoadSuccess((RewardedVideoLoader) loader,
                                RewardedVideoManager.getInstance().filterAdsByType(ads));
                    }

                    @Override
                    public void onLoadFailed(AdLoader loader, AdError2 error) {
                        listener.onLoadFailed((RewardedVideoLoader) loader, error);
                    }
                };
                load(count, callback);
            }
        });
    }
}
