// Stand-in for the AdCaffe SDK's InterstitialView: a blank interstitial. It counts as loaded from the
// start (a blank ad needs no download); showAd() hands it to the SDK's own InterstitialActivity,
// which reports it shown, and closing that activity reports it dismissed. A tap on the ad reports a
// click.
package com.ad.adcaffe.adview.interstitial;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ad.adcaffe.network.AdCaffeManager;
import com.ad.adcaffe.network.EventTracker;

/**
 * Blank full-screen ad view with a close button, shown by InterstitialActivity.
 */
public class InterstitialView extends FrameLayout {

    /** Events of one interstitial. */
    public interface InterstitialAdListener {
        void onAdLoaded(InterstitialView interstitialView);

        void onAdDismissed(InterstitialView interstitialView);

        void onAdClick(InterstitialView interstitialView);

        void onShow(InterstitialView interstitialView);

        void onNoAdAvailable(InterstitialView interstitialView);

        void onFail(Exception exception);
    }

    private final String placementId;
    private final ImageButton closeButton;
    private final EventTracker tracker;
    private InterstitialAdListener listener;
    private boolean adChoiceClicked;
    private boolean released;

    public InterstitialView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
        this.tracker = new EventTracker(context.getApplicationContext());
        closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick(InterstitialView.this);
                }
            }
        });
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public InterstitialAdListener getInterstitialAdListener() {
        return listener;
    }

    public boolean isAdLoaded() {
        return !released;
    }

    /**
     * Opens InterstitialActivity, which takes this view from its static field.
     */
    public void showAd() {
        InterstitialActivity.interstitialView = this;
        Intent intent = new Intent(getContext(), InterstitialActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Called by InterstitialActivity once the view is on screen.
     */
    public void showPreloadedAd(String placementId) {
        if (listener != null) {
            listener.onShow(this);
        }
    }

    public String getmPlacementID() {
        return placementId;
    }

    public View getCloseButton() {
        return closeButton;
    }

    public AdCaffeManager getHelper() {
        return AdCaffeManager.getInstance(getContext());
    }

    public EventTracker getTracker() {
        return tracker;
    }

    public boolean isAdChoiceClicked() {
        return adChoiceClicked;
    }

    public void setAdChoiceClicked(boolean adChoiceClicked) {
        this.adChoiceClicked = adChoiceClicked;
    }

    /**
     * The blank ad opens no landing page, so no redirect is ever pending; the redirect calls below
     * have nothing to stop, hide or show.
     */
    public void cancelHandlerCallback() {
    }

    public void stopRedirectLoading() {
    }

    public void hideProgressSpinner() {
    }

    public void setRedirectHint(String hint) {
    }

    public void setClickCount(int clickCount) {
    }

    public void release() {
        released = true;
        listener = null;
    }
}
