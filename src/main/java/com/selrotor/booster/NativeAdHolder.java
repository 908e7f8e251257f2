package com.selrotor.booster;

/**
 * Holds the ad a done page shows next: an express ad of the "BoostDoneExpress" placement or,
 * failing that, a native ad of "NewBoostDone", taken from the caches that PromoteUtil.preLoadAd
 * filled while the task ran. holdNativeAd takes one if there is any; the done page then polls it.
 */
public class NativeAdHolder {
    private static final NativeAdHolder INSTANCE = new NativeAdHolder();

    private ExpressAd heldExpressAd;
    private NativeAd4 heldNativeAd;

    public static NativeAdHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Takes an ad for the next done page out of the caches, unless one is held already. Must be
     * called on the main thread. True when an ad is held.
     */
    public synchronized boolean holdNativeAd() {
        if (heldExpressAd != null || heldNativeAd != null) {
            return true;
        }
        if (RemoteConfig2.getInstance().isPro()) {
            return false;
        }
        if (PromoteUtil.isBoostDoneExpressAdEnabled()) {
            String placement = PromoteUtil.isLowDensityDevice() ? "BoostDoneExpressSmall" : "BoostDoneExpress";
            java.util.List<AdClickEvent> ads = AdManager2.getInstance().fetchAds(placement, 1);
            if (!ads.isEmpty()) {
                heldExpressAd = new ExpressAd(AppContext.getContext(), placement, ads.get(0));
                return true;
            }
        }
        if (PromoteUtil.isNewBoostDoneAdEnabled()) {
            java.util.List<NativeAd4> ads = NativeAdManager2.getInstance().fetchAds(
                    PlacementNameResolver.resolvePlacementName("NewBoostDone", "NewBoostDone"), 1);
            if (!ads.isEmpty()) {
                heldNativeAd = ads.get(0);
                return true;
            }
        }
        return false;
    }

    /** The held express ad, handed over once; null when none is held. */
    public synchronized ExpressAd pollInterstitialAd() {
        ExpressAd ad = heldExpressAd;
        heldExpressAd = null;
        return ad;
    }

    /** The held native ad, handed over once, or else one straight from the cache; may be null. */
    public synchronized NativeAd4 pollNativeAd() {
        NativeAd4 ad = heldNativeAd;
        heldNativeAd = null;
        if (ad == null && !RemoteConfig2.getInstance().isPro() && PromoteUtil.isNewBoostDoneAdEnabled()) {
            java.util.List<NativeAd4> ads = NativeAdManager2.getInstance().fetchAds(
                    PlacementNameResolver.resolvePlacementName("NewBoostDone", "NewBoostDone"), 1);
            ad = ads.isEmpty() ? null : ads.get(0);
        }
        return ad;
    }
}
