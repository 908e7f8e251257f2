// Stand-in for the ironSource SDK's IronSourceBannerLayout: the view a banner shows in. It stays
// blank; a tap on a loaded banner reports a click.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * Blank banner layout of the requested size.
 */
public class IronSourceBannerLayout extends FrameLayout {
    private BannerListener bannerListener;
    private boolean loaded;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(size.getWidth() * density));
        setMinimumHeight(Math.round(size.getHeight() * density));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && bannerListener != null) {
                    bannerListener.onBannerAdClicked();
                }
            }
        });
    }

    public void setBannerListener(BannerListener listener) {
        this.bannerListener = listener;
    }

    BannerListener getBannerListener() {
        return bannerListener;
    }

    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
