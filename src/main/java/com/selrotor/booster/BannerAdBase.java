package com.selrotor.booster;

import android.content.Context;
import android.view.View;

/**
 * A loaded banner: a view the app places in its own layout (an express ad). The view comes from
 * the network; getView asks for it under each of the names the banner classes use.
 */
public abstract class BannerAdBase extends AdClickEvent {

    protected BannerAdBase(AdConfig3 adConfig) {
        super(adConfig);
    }

    public View getView(Context context) {
        return getAdView(context);
    }

    public View getAdView(Context context) {
        return createView(context);
    }

    public View createView(Context context) {
        return null;
    }
}
