// Stand-in for the AppLovin SDK's AppLovinAdView: a banner view. Nothing renders into it, so it stays
// blank.
package com.applovin.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAdClickListener;

/**
 * Blank banner view.
 */
public class AppLovinAdView extends FrameLayout {
    private AppLovinAdClickListener clickListener;

    public AppLovinAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        this.clickListener = listener;
    }

    public void destroy() {
        clickListener = null;
        removeAllViews();
    }
}
