// Stand-in for the Unity Ads SDK's UnityBanners: the one banner Unity Ads shows at a time. A load
// answers onUnityBannerLoaded with a blank view; the view reports show and hide as it is attached to
// and detached from a window, and destroy() reports it unloaded.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Loads and destroys the blank banner; events arrive on the main thread.
 */
public class UnityBanners {
    private static IUnityBannerListener listener;
    private static View bannerView;
    private static String bannerPlacementId;

    private UnityBanners() {
    }

    public static synchronized void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void loadBanner(final Activity activity, final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                View view = new View(activity);
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        IUnityBannerListener current = getListener();
                        if (current != null) {
                            current.onUnityBannerShow(placementId);
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        IUnityBannerListener current = getListener();
                        if (current != null) {
                            current.onUnityBannerHide(placementId);
                        }
                    }
                });
                IUnityBannerListener current;
                synchronized (UnityBanners.class) {
                    bannerView = view;
                    bannerPlacementId = placementId;
                    current = listener;
                }
                if (current != null) {
                    current.onUnityBannerLoaded(placementId, view);
                }
            }
        });
    }

    public static void destroy() {
        final IUnityBannerListener current;
        final String placementId;
        synchronized (UnityBanners.class) {
            if (bannerView == null) {
                return;
            }
            bannerView = null;
            placementId = bannerPlacementId;
            bannerPlacementId = null;
            current = listener;
        }
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    current.onUnityBannerUnloaded(placementId);
                }
            });
        }
    }

    private static synchronized IUnityBannerListener getListener() {
        return listener;
    }
}
