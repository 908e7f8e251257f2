package com.selrotor.booster;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager of the full-screen interstitial ads. Its placements are configured under
 * "interstitialAds"; the activities that show them are registered with registerActivities.
 */
public class InterstitialAdManager extends AdManager3 {
    private static volatile InterstitialAdManager instance;

    private InterstitialAdManager() {
        super(AdType.INTERSTITIAL);
    }

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null) {
                    instance = new InterstitialAdManager();
                }
            }
        }
        return instance;
    }

    /** A loader of interstitials for the placement. */
    public AdLoader createLoader(final String placementName) {
        return new AdLoader(placementName) {
            @Override
            protected AdClickEvent createAd() {
                return createFakeAd(placementName);
            }

            @Override
            protected synchronized AdSource getSource() {
                if (source == null) {
                    source = getAdSource(context, placementName);
                }
                return source;
            }
        };
    }

    @Override
    protected AdClickEvent createFakeAd(String waterFallId) {
        return new FakeInterstitialAd(FakeAdConfig.forPlacement(waterFallId));
    }

    @Override
    protected <T extends AdClickEvent> List<T> filterAdsByType(List<AdClickEvent> ads) {
        List<T> interstitials = new ArrayList<>();
        for (AdClickEvent ad : ads) {
            if (ad instanceof InterstitialAdBase) {
                interstitials.add((T) ad);
            }
        }
        return interstitials;
    }

    /** The stand-in interstitial of the test modes: it is shown and closed at once. */
    private static class FakeInterstitialAd extends InterstitialAdBase {
        FakeInterstitialAd(AdConfig3 config) {
            super(config);
        }

        @Override
        public void show(Activity activity) {
            notifyAdDisplayed();
            notifyAdClosed();
        }
    }
}
