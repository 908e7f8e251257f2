// Stand-in for the Unity Ads SDK's UnityAds class. Initializing succeeds at once, without a network,
// and from then on every placement holds a blank ad and is ready. Showing one reports it started and,
// as nothing plays, finished at once as skipped.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * SDK-wide Unity Ads state; events arrive on the main thread.
 */
public class UnityAds {

    /** How a shown ad ended. */
    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    /** Error kinds; the stand-in reports only a show before init. */
    public enum UnityAdsError {
        NOT_INITIALIZED
    }

    /** Placement states; the stand-in reports no state changes, so it names none. */
    public enum PlacementState {
    }

    private static volatile boolean initialized;
    private static volatile IUnityAdsListener listener;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        initialize(activity, gameId, listener, false);
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener,
            boolean testMode) {
        if (unityAdsListener != null) {
            listener = unityAdsListener;
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setListener(IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
    }

    public static boolean isReady(String placementId) {
        return initialized;
    }

    public static void show(Activity activity, final String placementId) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (!initialized) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IUnityAdsListener current = listener;
                    if (current != null) {
                        current.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "Unity Ads is not initialized");
                    }
                }
            });
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                IUnityAdsListener current = listener;
                if (current != null) {
                    current.onUnityAdsStart(placementId);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                IUnityAdsListener current = listener;
                if (current != null) {
                    current.onUnityAdsFinish(placementId, FinishState.SKIPPED);
                }
            }
        });
    }
}
