/*
 * Wraps a MoPubInterstitial created elsewhere, attaching display listeners only when show is
 * called on a ready ad, and releasing the SDK object on destroy.
 */
package com.selrotor.booster;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MopubInterstitialAd extends InterstitialAdBase {
    private static final String TAG = "AcbMopubInterstitialAd";
    private MoPubInterstitial interstitial;
    public MopubInterstitialAd(final AdConfig3 adConfig, final MoPubInterstitial moPubInterstitial) {
        super(adConfig);
        interstitial = moPubInterstitial;
        // Sets the inherited timeout to 60000 ms (60 * 1000).
        timeoutMillis = 60 * 1000;
    }

    @Override
    protected void destroy() {
        super.destroy();
        // The listener is detached before the SDK object is destroyed; the field keeps its
        // reference afterwards.
        if (interstitial != null) {
            interstitial.setInterstitialAdListener(null);
            interstitial.destroy();
        }
    }

    @Override
    public void show(final Activity activity) {
        ModuleLog.info(TAG, "show(), interstitialAd = " + interstitial);
        if (interstitial != null) {
            ModuleLog.info(TAG, "showAd(), interstitialAd.isReady() = " + interstitial.isReady());
            // A null or not-ready interstitial makes show return silently, with no display or
            // failure notification.
            if (interstitial.isReady()) {
                // This class attaches no listener until this point, so load and failure events
                // cannot reach it, and those two methods stay empty.
                interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {

                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {

                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                        ModuleLog.info(TAG, "onInterstitialShown(), Ad shown");
                        notifyInterstitialDisplayed();
                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                        ModuleLog.info(TAG, "onInterstitialClicked(), Ad clicked");
                        notifyInterstitialClicked();
                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                        ModuleLog.info(TAG, "onInterstitialDismissed(), Ad close");
                        notifyInterstitialClosed();
                    }
                });

                // The activity argument is never used; show takes no context.
                interstitial.show();
            }
        }
    }
}
