// Stand-in for the Google Mobile Ads SDK's NativeAppInstallAd: an app-install native ad's assets.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

/**
 * Assets of an app-install native ad, as the SDK hands them to the app.
 */
public abstract class NativeAppInstallAd extends NativeAd {
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    public abstract VideoController getVideoController();

    public abstract void destroy();
}
