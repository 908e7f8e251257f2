/*
 * Singleton manager for native ads, created on the first getInstance under the class lock; it
 * supplies FakeNativeAd test ads and keeps only NativeAd4 instances when filtering.
 */
package com.selrotor.booster;

import java.util.ArrayList;
import java.util.List;

public class NativeAdManager2 extends AdManager3 {

    private static NativeAdManager2 instance = null;

    private NativeAdManager2() {
        super(AdType.NATIVE);
    }

    public synchronized static NativeAdManager2 getInstance() {
        if (instance == null) {
            instance = new NativeAdManager2();
        }
        return instance;
    }

    @Override
    protected AdClickEvent createFakeAd(String waterFallId) {
        return new FakeNativeAd(FakeAdConfig.forPlacement(waterFallId));
    }

    /**
     * The AcbAdsNativeStandby placement is the fallback source that AdLoader and AdManager3 use
     * for every ad type.
     */
    public AdSource getStandbySource() {
        return getAdSource(AppContext.get(), "AcbAdsNativeStandby");
    }

    public NativeAdLoader createLoader(String placementName) {
        return new NativeAdLoader(placementName);
    }

    @Override
    protected <T extends AdClickEvent> List<T> filterAdsByType(List<AdClickEvent> ads) {
        List<T> nativeAds = new ArrayList<>();
        for (AdClickEvent ad : ads) {
            if (ad instanceof NativeAd4)
                nativeAds.add((T) ad);
        }
        return nativeAds;
    }
}
