/*
 * Adapts one InMobi banner placement to the banner ad base. getView registers this ad as the
 * display callback for the config's first placement id and returns the manager's wrapped banner
 * view. From then on the manager's display and click events become impression and click
 * notifications here. release drops that registration before the base release runs.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.View;

public class InmobiBannerAd extends BannerAdBase implements AdManager.AdDisplayCallback {
    public InmobiBannerAd(final AdConfig3 config) {
        super(config);
    }

    @Override
    public void onAdClicked() {
        notifyAdClicked();
    }

    @Override
    protected void release() {
        InmobiBannerManager.getInstance().unregisterCallback(adConfig.getPlacementIds()[0], this);
        super.release();
    }

    @Override
    public View getView(final Context context) {
        InmobiBannerManager.getInstance().registerCallback(adConfig.getPlacementIds()[0], this);
        return InmobiBannerManager.getInstance().getBannerView(adConfig.getPlacementIds()[0]);
    }

    @Override
    public void onAdFailed(AdError2 error) {

    }

    @Override
    public void onAdDismissed() {

    }

    @Override
    public void onAdDisplayed() {
        notifyAdImpression();
    }

    @Override
    public void onAdLeftApp() {
    }

}
