// Stand-in for the AppLovin SDK's AppLovinAdService: loads ads. Every load answers adReceived with a
// blank ad on the main thread; with no SDK session there is no bid token, so it is empty.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads blank ads by zone id or by bid token.
 */
public class AppLovinAdService {

    AppLovinAdService() {
    }

    public String getBidToken() {
        return "";
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        deliver(new BlankAd(zoneId), listener);
    }

    public void loadNextAdForAdToken(String adToken, AppLovinAdLoadListener listener) {
        deliver(new BlankAd(null), listener);
    }

    private static void deliver(final AppLovinAd ad, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.adReceived(ad);
            }
        });
    }

    /** A loaded ad with nothing in it. */
    private static final class BlankAd implements AppLovinAd {
        private final String zoneId;

        BlankAd(String zoneId) {
            this.zoneId = zoneId;
        }

        @Override
        public String getZoneId() {
            return zoneId;
        }
    }
}
