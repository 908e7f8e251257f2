package com.selrotor.booster;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager of the express ads: banners and the native ads shown in a banner's place, drawn by an
 * ExpressAd view. Its placements are configured under "expressAds".
 */
public class AdManager2 extends AdManager3 {
    private static volatile AdManager2 instance;

    private AdManager2() {
        super(AdType.EXPRESS);
    }

    public static AdManager2 getInstance() {
        if (instance == null) {
            synchronized (AdManager2.class) {
                if (instance == null) {
                    instance = new AdManager2();
                }
            }
        }
        return instance;
    }

    /** A loader of express ads for the placement. */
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
        return new FakeBannerAd(FakeAdConfig.forPlacement(waterFallId));
    }

    /** Keeps the ads an ExpressAd can draw: banners and native ads. */
    @Override
    protected <T extends AdClickEvent> List<T> filterAdsByType(List<AdClickEvent> ads) {
        List<T> expressAds = new ArrayList<>();
        for (AdClickEvent ad : ads) {
            if (ad instanceof BannerAdBase || ad instanceof NativeAd4) {
                expressAds.add((T) ad);
            }
        }
        return expressAds;
    }

    /** The stand-in banner of the test modes: a plain text line. */
    private static class FakeBannerAd extends BannerAdBase {
        FakeBannerAd(AdConfig3 config) {
            super(config);
        }

        @Override
        public View createView(Context context) {
            TextView view = new TextView(context);
            view.setText("Test banner " + getAdInstance().getPlacement());
            return view;
        }
    }
}
