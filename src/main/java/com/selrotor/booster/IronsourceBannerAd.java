/*
 * Adapts the single ironSource banner held by the manager to the banner ad base. getView returns
 * whatever banner layout the manager currently holds, or null before one has been created.
 * Impression and click events are passed on to the base notifications. release runs the base
 * release, then removes a callback registration keyed by the manager's TAG rather than a placement
 * id, which matches the key the manager uses for listener events.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.View;

import com.ironsource.mediationsdk.IronSourceBannerLayout;

public class IronsourceBannerAd extends BannerAdBase implements AdManager.AdDisplayCallback {

    public IronsourceBannerAd(final AdConfig3 config) {
        super(config);
    }

    @Override
    public void onAdClicked() {
        AdLog.debug("AcbIronsourceBannerAd", "Ironsource onAdClicked");
        notifyAdClicked();
    }

    @Override
    protected void release() {
        super.release();
        IronsourceBannerManager.getInstance().unregisterCallback(IronsourceBannerManager.TAG, this);
    }

    @Override
    public void onAdFailed(AdError2 error) {

    }

    @Override
    public View getView(Context context) {
        // Every ad of this type receives the same shared layout, namely the one created by the
        // most recent loadAd.
        IronSourceBannerLayout banner = IronsourceBannerManager.getInstance().getBannerView();
        if (banner == null)
            return null;
        return banner;
    }

    @Override
    public void onAdDismissed() {

    }

    @Override
    public void onAdDisplayed() {
        AdLog.debug("AcbIronsourceBannerAd", "Ironsource onAdImpression");
        notifyAdImpression();
    }

    @Override
    public void onAdLeftApp() {

    }
}
