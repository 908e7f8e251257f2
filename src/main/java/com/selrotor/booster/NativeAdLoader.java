package com.selrotor.booster;

import java.util.List;

/**
 * Loader for native placements. createAd supplies fakes for the test-mode and code 27 paths.
 */
public class NativeAdLoader extends AdLoader {
    NativeAdLoader(String placementName) {
        super(placementName);
    }

    @Override
    protected AdClickEvent createAd() {
        return new FakeNativeAd(FakeAdConfig.forPlacement(placementName));
    }

    /**
     * The source is resolved once and kept. The method is synchronized so concurrent callers see
     * the same source.
     */
    @Override
    protected synchronized AdSource getSource() {
        if (this.source == null) {
            this.source = NativeAdManager2.getInstance().getAdSource(this.context, this.placementName);
        }
        return this.source;
    }

    public interface LoadCallback {
        void onLoadSuccess(NativeAdLoader loader, List<NativeAd4> adList);

        void onLoadFailed(NativeAdLoader loader, AdError2 error);
    }

    /**
     * Starts on the main thread: the base load delivers on the thread it starts on, and the
     * callers put the ads into their views. Loaded ads go into the in-memory cache before they
     * are filtered to NativeAd4.
     */
    public void load(final int count, final LoadCallback listener) {
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // A null listener becomes a null callback, which the base load reports as code 1,
                // or as an assertion in debug builds.
                AdLoader.LoadListener callback = listener == null ? null : new LoadListener() {
                    @Override
                    public void onLoadSuccess(AdLoader loader, List<AdClickEvent> ads) {
                        //add new loaded ads into ram cache
                        AdInstanceCache.getInstance().addAds(placementName, ads);
                        List<NativeAd4> expressAds = NativeAdManager2.getInstance().filterAdsByType(ads);
                        listener.onLoadSuccess((NativeAdLoader) loader, expressAds);
                    }

                    @Override
                    public void onLoadFailed(AdLoader loader, AdError2 error) {
                        listener.onLoadFailed((NativeAdLoader) loader, error);
                    }
                };
                load(count, callback);
            }
        });
    }
}
