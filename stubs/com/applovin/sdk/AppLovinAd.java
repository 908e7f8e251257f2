// Stand-in for the AppLovin SDK's AppLovinAd: a loaded ad.
package com.applovin.sdk;

/**
 * A loaded ad and the zone it was loaded for (null when it came from a bid token).
 */
public interface AppLovinAd {
    String getZoneId();
}
