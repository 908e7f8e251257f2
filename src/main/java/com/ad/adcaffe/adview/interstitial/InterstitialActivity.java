/*
 * Shows a preloaded interstitial ad full screen by taking over a view passed in through a static
 * field, then tears it down when the screen goes away. onCreate moves the view into the layout
 * container and wires its close button to log a close event and finish. onStop finishes unless the
 * ad-choice flag is set, and onStart clears that flag on return. onDestroy stops pending work,
 * notifies the dismiss listener, releases the view and clears the static field, which the nested
 * timeout handler also reads.
 */
package com.ad.adcaffe.adview.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ad.adcaffe.network.AdCaffeManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.selrotor.booster.R;
import com.ad.adcaffe.network.EventTracker;
import com.ad.adcaffe.network.EventType;
import com.ad.adcaffe.network.TrackingEvent;

public class InterstitialActivity extends Activity {

    public Context activityContext;

    /**
     * Must be assigned before this activity starts, since it is the only way the view reaches it;
     * onDestroy resets it to null.
     */
    public static InterstitialView interstitialView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activityContext = this;

        FrameLayout bannerContainer = (FrameLayout) findViewById(R.id.container);

        if(interstitialView != null) {
            interstitialView.getCloseButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception from tracking is caught so that finish() still runs and the
                    // close button always closes the ad.
                    try {
                        if (interstitialView.getHelper() != null) {
                            TrackingEvent tempTracker = new TrackingEvent(activityContext);
                            tempTracker.setEventType(EventType.STANDARD);
                            tempTracker.setAction("close")
                                    .setLabel("close")
                                    .setCode("5001");
                            interstitialView.getTracker().track(tempTracker);
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    finish();
                }
            });


            // A view can have only one parent, so detaching it from an earlier container first
            // keeps addView from throwing IllegalStateException.
            if ((ViewGroup) interstitialView.getParent() != null)
                ((ViewGroup) interstitialView.getParent()).removeView(interstitialView);

            bannerContainer.addView(interstitialView);
            interstitialView.showPreloadedAd(interstitialView.getmPlacementID());

        }else {
            // With no view to show, the activity closes at once.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("InterstitialActivity", "Resume");
    }

    @Override
    protected void onStart() {
        // Clearing the flag here means the next onStop finishes the activity again; only a stop
        // while the flag is set leaves it alive.
        if (interstitialView != null && interstitialView.isAdChoiceClicked())
            interstitialView.setAdChoiceClicked(false);
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Any other stop ends the ad, which leads to the cleanup in onDestroy.
        if (interstitialView != null && !interstitialView.isAdChoiceClicked())
            finish();
        super.onStop();
        Log.i("InterstitialActivity", "Stop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (interstitialView != null) {
            // Pending callbacks and redirect loading are stopped before the listener hears of the
            // dismissal and the view is released.
            interstitialView.cancelHandlerCallback();
            interstitialView.stopRedirectLoading();
            if (interstitialView.getInterstitialAdListener() != null)
                interstitialView.getInterstitialAdListener().onAdDismissed(interstitialView);
            interstitialView.release();
        }
        Log.i("InterstitialActivity", "Destroy");
        // Cleared so a later interstitial must supply a fresh view, and so timeout messages
        // arriving after this point find null and do nothing.
        interstitialView = null;
    }

    // Handles the redirect timeout message (what == 0) and reports the failed redirect.
    public static class RedirectTimeoutHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            // Uses the same static view as the activity, so a message after onDestroy is ignored.
            if (interstitialView != null) {
                if (msg.what == 0) {
                    interstitialView.hideProgressSpinner();
                    interstitialView.setRedirectHint("Failed to Redirect");
                    // Resetting the click count to 0 lets the user tap the ad again after a failed
                    // redirect.
                    interstitialView.setClickCount(0);
                    interstitialView.stopRedirectLoading();
                    Log.i("AdCaffe2", "Redirect Time out");

                    TrackingEvent errorTracker = new TrackingEvent(interstitialView.getContext().getApplicationContext());
                    errorTracker.setEventType(EventType.STANDARD);
                    errorTracker.setAction("redirect");
                    errorTracker.setLabel("redirectfail");
                    errorTracker.setCode("4002");

                    // The advertising ID is attached to the failure event only when AdCaffeManager
                    // reports GDPR consent.
                    if (AdCaffeManager.getInstance(interstitialView.getContext().getApplicationContext()).isGDPRGranted())
                        errorTracker.setGaid(AdCaffeManager.getInstance(interstitialView.getContext().getApplicationContext()).getGaid());

                    new EventTracker(interstitialView.getContext().getApplicationContext()).track(errorTracker);
                }
            }
        }
    }
}
