// Stand-in for the AdColony SDK's AdColony class: SDK-wide setup, options and the reward listener.
// Configuring succeeds at once, without a network.
package com.adcolony.sdk;

import android.app.Application;

/**
 * Holds the app options and the reward listener that rewarded ads report to.
 */
public class AdColony {
    private static AdColonyAppOptions appOptions;
    private static AdColonyRewardListener rewardListener;

    private AdColony() {
    }

    public static synchronized boolean configure(Application application, AdColonyAppOptions options,
            String appId, String... zoneIds) {
        appOptions = options;
        return true;
    }

    public static synchronized AdColonyAppOptions getAppOptions() {
        return appOptions;
    }

    public static synchronized boolean setAppOptions(AdColonyAppOptions options) {
        appOptions = options;
        return true;
    }

    public static synchronized boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }
}
