package com.selrotor.booster;

/**
 * The stand-in native ad of the test modes: fixed texts and no images, so a debug build can lay
 * out ad slots without any network.
 */
public class FakeNativeAd extends NativeAd4 {

    public FakeNativeAd(AdConfig3 config) {
        super(config);
    }

    @Override
    public String getTitle() {
        return "Test ad";
    }

    @Override
    public String getBody() {
        return "Placement " + getAdInstance().getPlacement();
    }

    @Override
    public String getCallToAction() {
        return "Open";
    }
}
