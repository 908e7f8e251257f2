// Stand-in for the MoPub SDK's BaseNativeAd: the network-specific part of a native ad, which reports
// impressions and clicks to its NativeEventListener.
package com.mopub.nativeads;

import android.view.View;

/**
 * Base of native ads; its events go to the listener NativeAd sets.
 */
public abstract class BaseNativeAd {

    /** Receives the ad's impression and click events. */
    public interface NativeEventListener {
        void onAdImpressed();

        void onAdClicked();
    }

    private NativeEventListener nativeEventListener;

    public void setNativeEventListener(NativeEventListener listener) {
        this.nativeEventListener = listener;
    }

    protected final void notifyAdImpressed() {
        if (nativeEventListener != null) {
            nativeEventListener.onAdImpressed();
        }
    }

    protected final void notifyAdClicked() {
        if (nativeEventListener != null) {
            nativeEventListener.onAdClicked();
        }
    }

    public abstract void prepare(View view);

    public abstract void clear(View view);

    public abstract void destroy();
}
