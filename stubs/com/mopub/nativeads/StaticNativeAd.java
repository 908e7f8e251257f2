// Stand-in for the MoPub SDK's StaticNativeAd: a native ad made of fixed assets. The blank ad has no
// texts, images or privacy icon; once prepared on a view it reports the impression when the view is
// on screen, and a tap on the view reports a click.
package com.mopub.nativeads;

import android.view.View;

/**
 * Blank static native ad.
 */
public class StaticNativeAd extends BaseNativeAd {
    private boolean impressed;

    private final View.OnAttachStateChangeListener impressionReporter = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            reportImpression();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    public String getTitle() {
        return null;
    }

    public String getText() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public String getMainImageUrl() {
        return null;
    }

    public String getIconImageUrl() {
        return null;
    }

    public String getPrivacyInformationIconImageUrl() {
        return null;
    }

    public String getPrivacyInformationIconClickThroughUrl() {
        return null;
    }

    @Override
    public void prepare(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAdClicked();
            }
        });
        view.addOnAttachStateChangeListener(impressionReporter);
        if (view.isAttachedToWindow()) {
            reportImpression();
        }
    }

    @Override
    public void clear(View view) {
        view.setOnClickListener(null);
        view.removeOnAttachStateChangeListener(impressionReporter);
    }

    @Override
    public void destroy() {
        setNativeEventListener(null);
    }

    private void reportImpression() {
        if (!impressed) {
            impressed = true;
            notifyAdImpressed();
        }
    }
}
