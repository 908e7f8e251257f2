/*
 * Banner backed by a Vungle native ad that the constructor fetches for the first placement id,
 * with playCallback reporting call-to-action clicks. createView renders the native view, a display
 * event reports the banner as loaded, and onRelease unregisters from VungleManager, ends the
 * native display and drops the view before the base release.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.View;

import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleNativeAd;

public class VungleBannerAd extends BannerAdBase implements AdManager.AdDisplayCallback {


    private AdConfig3 adRequest;

    public VungleBannerAd(AdConfig3 adRequest) {
        super(adRequest);
        this.adRequest = adRequest;

        // playCallback is already set here, because field initializers run before the constructor
        // body. nativeAd is declared below without an initializer, so this assignment stays in
        // place.
        nativeAd = Vungle.getNativeAd(this.adRequest.getPlacementIds()[0], playCallback);

    }

    private VungleNativeAd nativeAd;

    private final PlayAdCallback playCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String placementId) {}

        @Override
        public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
            // Only a call-to-action click is reported, as a click; other end events are ignored.
            if (isCTAClicked) {
                AdLog.w("AcbVungleBannerAd", "is click ad : " + isCTAClicked);
                notifyClick();
            }
        }

        @Override
        public void onError(String placementId, Throwable throwable) { }
    };

    private View bannerView;


    /**
     * Clicks reach this banner through playCallback rather than through this callback.
     */
    @Override
    public void onAdClicked() { }

    @Override
    protected void onRelease() {
        AdLog.d("AcbVungleBannerAd", " do release");
        VungleManager.getInstance().unregisterDisplayCallback(adRequest.getPlacementIds()[0], this);
        if (nativeAd != null) {
            // The native ad is told to stop displaying before the view reference is cleared.
            nativeAd.finishDisplayingAd();
        }
        bannerView = null;
        super.onRelease();
    }

    @Override
    public View createView(final Context context) {
        if (nativeAd != null) {
            // When the native ad was not obtained, no rendering happens and null is returned.
            bannerView = nativeAd.renderNativeView();
        }
        return bannerView != null?bannerView:null;
    }

    @Override
    public void onAdDisplayed() {
        // For a banner, a display event is what marks it as loaded.
        notifyLoaded();
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onRewarded() {
    }

    @Override
    public void onAdDisplayFailed(AdError2 adError) {
    }
}
