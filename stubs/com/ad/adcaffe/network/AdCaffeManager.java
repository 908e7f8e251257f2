// Stand-in for the AdCaffe SDK's AdCaffeManager: SDK setup and the consent state the SDK's trackers
// read. Nothing is fetched; the advertising id stays unknown, as with limited ad tracking.
package com.ad.adcaffe.network;

import android.content.Context;

/**
 * Process-wide AdCaffe state: the app id and whether the user granted GDPR consent.
 */
public class AdCaffeManager {
    private static AdCaffeManager instance;

    private String appId;
    private boolean gdprGranted;

    private AdCaffeManager() {
    }

    public static synchronized void init(Context context, String appId, int mode) {
        getInstance(context).appId = appId;
    }

    public static synchronized AdCaffeManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdCaffeManager();
        }
        return instance;
    }

    public synchronized void setGDPRGranted(boolean granted) {
        gdprGranted = granted;
    }

    public synchronized boolean isGDPRGranted() {
        return gdprGranted;
    }

    /**
     * No advertising id is read, so there is none to attach.
     */
    public String getGaid() {
        return null;
    }
}
