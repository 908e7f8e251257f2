// Stand-in for the AppLovin SDK's AppLovinPrivacySettings: the user's consent choice.
package com.applovin.sdk;

import android.content.Context;

/**
 * Keeps whether the user consented to personalized ads.
 */
public class AppLovinPrivacySettings {
    private static volatile boolean hasUserConsent;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }
}
