// Stand-in for the Vungle SDK's VungleNativeAd: an in-feed ad rendered into a view. Rendering gives a
// blank view and reports the ad started; finishing reports it ended, not completed and not clicked.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Blank in-feed ad whose events arrive on the main thread.
 */
public class VungleNativeAd {
    private final Context context;
    private final String placementId;
    private final PlayAdCallback callback;
    private View view;

    VungleNativeAd(Context context, String placementId, PlayAdCallback callback) {
        this.context = context;
        this.placementId = placementId;
        this.callback = callback;
    }

    public View renderNativeView() {
        if (view == null) {
            view = new View(context);
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onAdStart(placementId);
                }
            });
        }
        return view;
    }

    public void finishDisplayingAd() {
        if (view != null) {
            view = null;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onAdEnd(placementId, false, false);
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
