// Stand-in for the Smaato SDK's BannerView: a blank banner. A tap opens the landing page, which, as
// there is none to show, closes at once; both are reported to the BannerStateListener.
package com.smaato.soma;

import android.content.Context;
import android.view.View;

/**
 * Blank banner reporting landing-page events.
 */
public class BannerView extends BaseView {
    private BannerStateListener bannerStateListener;

    public BannerView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerStateListener != null) {
                    bannerStateListener.onWillOpenLandingPage(BannerView.this);
                    bannerStateListener.onWillCloseLandingPage(BannerView.this);
                }
            }
        });
    }

    public void setBannerStateListener(BannerStateListener listener) {
        this.bannerStateListener = listener;
    }

    @Override
    public void destroy() {
        bannerStateListener = null;
        super.destroy();
    }
}
