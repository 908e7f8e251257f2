// Stand-in for the AdCaffe SDK's AdCaffeNativeAd: a blank native ad with no text and no Facebook ad
// inside. Registering its views reports it shown, and a tap on a clickable view reports a click.
package com.ad.adcaffe.adview.native_ad;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.ads.NativeAd;

import java.util.List;

/**
 * Blank native ad whose events arrive on the main thread.
 */
public class AdCaffeNativeAd {
    private NativeAdManager.NativeAdListener listener;

    public void setListener(NativeAdManager.NativeAdListener listener) {
        this.listener = listener;
    }

    /** The blank ad has no title, description or call to action. */
    public String getAdTitle() {
        return null;
    }

    public String getDesc() {
        return null;
    }

    public String getCall_to_action() {
        return null;
    }

    /** Only ads served through Facebook carry one; the blank ad does not. */
    public NativeAd getFacebookNativeAd() {
        return null;
    }

    public void registerViewForInteraction(View adView, View mediaView, View iconView, List<View> clickableViews) {
        View.OnClickListener clickReporter = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        };
        if (clickableViews != null) {
            for (View view : clickableViews) {
                view.setOnClickListener(clickReporter);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShow();
                }
            }
        });
    }
}
