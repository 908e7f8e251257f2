// Stand-in for the Facebook Audience Network SDK's AdSettings: SDK-wide test settings.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the test device hashes the app registers; the stand-in serves the same blank ads to them.
 */
public class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();

    private AdSettings() {
    }

    public static synchronized void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
