// Stand-in for the Google Mobile Ads SDK's NativeContentAd: a content native ad's assets.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

/**
 * Assets of a content native ad, as the SDK hands them to the app.
 */
public abstract class NativeContentAd extends NativeAd {
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract Image getLogo();

    public abstract List<Image> getImages();

    public abstract VideoController getVideoController();

    public abstract void destroy();
}
