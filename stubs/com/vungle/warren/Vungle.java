// Stand-in for the Vungle SDK's Vungle class: init, consent, loading and playing. Init succeeds at
// once, without a network; a load answers onAdLoad with a blank ad; playing it reports the start
// and, as nothing plays, the end at once (not completed, CTA not clicked).
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * SDK-wide Vungle state: whether it is initialized, the consent status and the loaded placements.
 * Events arrive on the main thread.
 */
public class Vungle {

    /** The user's consent to personalized ads. */
    public enum Consent {
        OPTED_IN, OPTED_OUT
    }

    private static volatile boolean initialized;
    private static volatile Consent consentStatus;
    private static Context appContext;
    private static final Set<String> loadedPlacements = new HashSet<>();

    private Vungle() {
    }

    public static void init(String appId, Context context, final InitCallback callback) {
        appContext = context.getApplicationContext();
        post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                callback.onSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        consentStatus = status;
    }

    public static Consent getConsentStatus() {
        return consentStatus;
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (loadedPlacements) {
                    loadedPlacements.add(placementId);
                }
                if (callback != null) {
                    callback.onAdLoad(placementId);
                }
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        synchronized (loadedPlacements) {
            return loadedPlacements.contains(placementId);
        }
    }

    /**
     * Plays the placement's loaded ad, which is used up; without one nothing happens.
     */
    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        synchronized (loadedPlacements) {
            if (!loadedPlacements.remove(placementId)) {
                return;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onAdStart(placementId);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                callback.onAdEnd(placementId, false, false);
            }
        });
    }

    /**
     * Takes the placement's loaded ad for in-feed display; null before init or without a loaded ad.
     */
    public static VungleNativeAd getNativeAd(String placementId, PlayAdCallback callback) {
        synchronized (loadedPlacements) {
            if (!initialized || !loadedPlacements.remove(placementId)) {
                return null;
            }
        }
        return new VungleNativeAd(appContext, placementId, callback);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
