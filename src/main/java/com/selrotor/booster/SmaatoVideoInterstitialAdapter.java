/*
 * Bridges one video interstitial slot to the shared Smaato video manager. show and release are
 * forwarded to that singleton under its adapterName, with this object as the display callback, and
 * the manager's events come back here as the base class's notifications.
 */
package com.selrotor.booster;

import android.app.Activity;

public class SmaatoVideoInterstitialAdapter extends InterstitialAdBase implements AdManager.AdDisplayCallback {

    public SmaatoVideoInterstitialAdapter(AdConfig3 config) {
        super(config);
    }

    @Override
    protected void release() {
        super.release();
        SmaatoVideoInterstitialManager.getInstance().requestRelease(SmaatoVideoInterstitialManager.adapterName,this);
    }

    @Override
    public void show(Activity activity) {
        SmaatoVideoInterstitialManager.getInstance().requestShow(SmaatoVideoInterstitialManager.adapterName,this);
    }

    @Override
    public void onError(AdError2 error) {
        notifyError(error);
    }

    @Override
    public void onAdClosed() {
        notifyClosed();
    }

    @Override
    public void onAdDisplayed() {
        notifyDisplayed();
    }

    /**
     * Skip events are dropped, so no notification reaches the base class.
     */
    @Override
    public void onAdSkipped() {

    }

    @Override
    public void onAdClicked() {
        notifyClicked();
    }
}
