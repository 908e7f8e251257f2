// Stand-in for the MoPub SDK's NativeAd: a loaded native ad around its network-specific base ad,
// passing the base ad's impression and click events on to the app's MoPubNativeEventListener.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;

/**
 * Native ad wrapper; events carry no view, as the stand-in's base ads do not track one.
 */
public class NativeAd {

    /** Impression and click events of a native ad. */
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final BaseNativeAd baseNativeAd;
    private MoPubNativeEventListener eventListener;

    public NativeAd(Context context, String adUnitId, BaseNativeAd baseNativeAd) {
        this.baseNativeAd = baseNativeAd;
        baseNativeAd.setNativeEventListener(new BaseNativeAd.NativeEventListener() {
            @Override
            public void onAdImpressed() {
                if (eventListener != null) {
                    eventListener.onImpression(null);
                }
            }

            @Override
            public void onAdClicked() {
                if (eventListener != null) {
                    eventListener.onClick(null);
                }
            }
        });
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.eventListener = listener;
    }

    public void destroy() {
        eventListener = null;
        baseNativeAd.destroy();
    }
}
