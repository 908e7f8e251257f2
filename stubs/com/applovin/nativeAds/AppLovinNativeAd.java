// Stand-in for the AppLovin SDK's AppLovinNativeAd: a loaded native ad's assets and actions.
package com.applovin.nativeAds;

import android.content.Context;

/**
 * A native ad: its texts, image URLs, impression tracking and click-through.
 */
public interface AppLovinNativeAd {
    String getTitle();

    String getDescriptionText();

    String getCtaText();

    String getIconUrl();

    String getImageUrl();

    void trackImpression();

    void launchClickTarget(Context context);
}
