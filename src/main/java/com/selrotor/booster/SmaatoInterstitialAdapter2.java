/*
 * Bridges one interstitial slot to the shared Smaato interstitial manager. show and release are
 * forwarded to that singleton under its adapterName, with this object as the display callback, and
 * the manager's events come back here as the base class's notifications.
 */
package com.selrotor.booster;

import android.app.Activity;

public class SmaatoInterstitialAdapter2 extends InterstitialAdBase implements AdManager.AdDisplayCallback {

    public SmaatoInterstitialAdapter2(AdConfig3 config) {
        super(config);
    }

    @Override
    protected void release() {
        super.release();
        SmaatoInterstitialManager.getInstance().requestRelease(SmaatoInterstitialManager.adapterName,this);
    }

    @Override
    public void show(Activity activity) {
        SmaatoInterstitialManager.getInstance().requestShow(SmaatoInterstitialManager.adapterName,this);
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
