// Stand-in for the Amazon Publisher Services (DTB) SDK's AdRegistration: SDK registration and
// SDK-wide switches. Registering succeeds at once, without a network.
package com.amazon.device.ads;

import android.content.Context;

/**
 * The registered app key and the SDK-wide switches.
 */
public class AdRegistration {
    private static AdRegistration instance;
    private static volatile boolean geoLocation;
    private static volatile boolean testing;
    private static volatile boolean logging;

    private final String appKey;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null) {
            instance = new AdRegistration(appKey);
        }
        return instance;
    }

    public static void useGeoLocation(boolean enabled) {
        geoLocation = enabled;
    }

    public static void enableTesting(boolean enabled) {
        testing = enabled;
    }

    public static void enableLogging(boolean enabled) {
        logging = enabled;
    }
}
