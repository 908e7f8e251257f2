package com.selrotor.booster;

import android.app.Application;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Starts the ad networks' SDKs when the ad framework starts, and passes them the user's GDPR
 * consent. Only the networks that the placements config uses are started, each once, through its
 * adapter's initializeSDK; a network missing from the app is skipped.
 */
public class SdkInitializer {
    private static final Runnable NOTHING = new Runnable() {
        @Override
        public void run() {
        }
    };

    public static void init(Application application) {
        AdConfig config = AdConfig.getInstance();
        if (config == null) {
            return;
        }
        Set<String> adapters = new HashSet<>();
        for (AdType type : AdType.values()) {
            for (Map.Entry<String, Map<String, Object>> placement : config.getPlacements(type).entrySet()) {
                AdSource.PlacementConfig placementConfig = new AdSource.PlacementConfig(placement.getKey(), type, placement.getValue());
                for (AdConfig3 entry : placementConfig.getEntries()) {
                    adapters.add(entry.getAdapterClass());
                }
            }
        }
        for (String adapter : adapters) {
            Class<?> cls = AdAdapterLoader.loadClass(adapter);
            if (cls == null) {
                continue;
            }
            try {
                // initSDK tells whether the network can run on this device at all.
                if ((Boolean) cls.getDeclaredMethod("initSDK", android.content.Context.class).invoke(null, application)) {
                    cls.getDeclaredMethod("initializeSDK", Application.class, Runnable.class).invoke(null, application, NOTHING);
                }
            } catch (Exception e) {
                AdLog.w("SdkInitializer", adapter + " did not start: " + e);
            }
        }
    }

    /** Tells every network whether the user consented to personalised ads. */
    public static void setGdprGranted(boolean granted) {
        AdColonyInitializer.setGdprConsent(granted);
        AppLovinHelper.setGdprConsent(granted);
        ChartboostInitializer.setGdprConsent(granted);
        InmobiCommon.setGdprConsent(granted);
        MopubSdkManager.updateConsent(granted);
        TapjoyInitializer.setGdprConsent(granted);
        UnityInitializer.setGdprConsent(granted);
        VungleInitializer.updateGdprConsent(granted);
    }
}
