// Stand-in for the AdColony SDK's AdColonyInterstitial: a blank interstitial. show() reports it
// opened and, as the blank ad has nothing to look at, closed at once.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Blank interstitial whose events arrive on the main thread.
 */
public class AdColonyInterstitial {
    private AdColonyInterstitialListener listener;
    private boolean shown;

    public void setListener(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * An ad shows once; a second show returns false.
     */
    public boolean show() {
        if (shown) {
            return false;
        }
        shown = true;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onOpened(AdColonyInterstitial.this);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onClosed(AdColonyInterstitial.this);
                }
            }
        });
        return true;
    }
}
