/*
 * Shows an Amazon DTB interstitial by starting a dedicated activity, and receives that activity's
 * events back through public methods that turn them into base-class notifications.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amazon.device.ads.DTBAdResponse;

import net.vallara.ads.adadapter.AmazondtbInterstitialAdapter.AmazondtbActivity;

public class AmazonDtbInterstitialAd extends InterstitialAdBase {
    private DTBAdResponse placement;

    public AmazonDtbInterstitialAd(AdConfig3 placement, DTBAdResponse bid) {
        super(placement);
        this.placement = bid;
    }

    public DTBAdResponse getPlacement() {
        return placement;
    }

    @Override
    public void show(Activity activity) {
        try {
            Context context = activity;
            if (context == null) {
                // Without an activity the intent is started from the application context, which
                // needs the NEW_TASK flag set below.
                context = AppContext.getContext();
            }
            Intent intent = new Intent(context, AmazondtbActivity.class);
            // The two flags are distinct bits, so adding them equals OR-ing them.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Registered before startActivity, so the listener is in place when the activity is
            // created.
            AmazondtbActivity.setCurrentListener(this);
            if (activity == null) {
                AppContext.getContext().startActivity(intent);
            } else {
                activity.startActivity(intent);
            }
        } catch (Throwable th) {
        }
    }

    public void handleEvent(AdError2 adError) {
        notifyAdDisplayFailed(adError);
    }

    public void onUserClosed() {
        AdLog.i("AcbAmazondtbInterstitialAd", "user closed the Ad");
        notifyAdClosed();
    }

    public void onAdClicked() {
        notifyAdClicked();
    }

    public void onAdShown() {
        notifyAdDisplayed();
    }
}
