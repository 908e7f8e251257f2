// Stand-in for the AppLovin SDK's AppLovinInterstitialAd: makes interstitial dialogs. A shown ad is
// blank, so it reports adDisplayed and, with nothing to look at, adHidden at once.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Factory of blank interstitial dialogs whose events arrive on the main thread.
 */
public class AppLovinInterstitialAd {

    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new BlankDialog();
    }

    /** Dialog that shows blank ads. */
    private static final class BlankDialog implements AppLovinInterstitialAdDialog {
        private AppLovinAdClickListener clickListener;
        private AppLovinAdDisplayListener displayListener;

        @Override
        public void setAdClickListener(AppLovinAdClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
            this.displayListener = listener;
        }

        @Override
        public void showAndRender(final AppLovinAd ad, String placement) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (displayListener != null) {
                        displayListener.adDisplayed(ad);
                    }
                }
            });
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (displayListener != null) {
                        displayListener.adHidden(ad);
                    }
                }
            });
        }
    }
}
