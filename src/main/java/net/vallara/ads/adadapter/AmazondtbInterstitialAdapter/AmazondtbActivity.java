/*
 * Shows a full-screen MRAID interstitial and forwards its shown, error and click events to the
 * AmazonDtbInterstitialAd registered through the static setCurrentListener. The ad must be
 * registered before the activity is created; otherwise the layout appears with no ad view.
 * onDestroy reports the user close and clears the reference, so one registration serves one
 * activity instance.
 */
package net.vallara.ads.adadapter.AmazondtbInterstitialAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdFormat;
import com.amazon.device.ads.MraidAdView;

import com.selrotor.booster.AmazonDtbHelper;
import com.selrotor.booster.R;
import com.selrotor.booster.AmazonDtbInterstitialAd;
import com.selrotor.booster.AdErrorFactory;

public class AmazondtbActivity extends Activity {

     /**
      * Static so that the caller can hand over the ad before starting the activity; cleared in
      * onDestroy.
      */
     private static AmazonDtbInterstitialAd currentListener;

     public static void setCurrentListener(AmazonDtbInterstitialAd listener) {
          currentListener = listener;
     }

     @Override
     protected void onCreate(final Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.ge_ama_dtb_activity);

          ViewGroup container = (ViewGroup) findViewById(R.id.demo_root);

          // With no registered ad, no view is created and the container stays empty.
          if (currentListener != null) {
               MraidAdView mraidAdView = new MraidAdView(this);
               FrameLayout.LayoutParams rootLayout = new FrameLayout.LayoutParams(
                       FrameLayout.LayoutParams.MATCH_PARENT,
                       FrameLayout.LayoutParams.MATCH_PARENT
               );

               mraidAdView.setLayoutParams(rootLayout);

               // HTML is built from the registered ad's placement.
               String html = AmazonDtbHelper.buildHtml(currentListener.getPlacement());

               mraidAdView.load(AdFormat.MRAID_INTERSTITIAL, html, new MraidAdView.Listener() {

                    @Override
                    public void onAdShown(MraidAdView view) {
                         // Each callback checks the field again because onDestroy may already have
                         // set it to null.
                         if (currentListener != null) {
                              currentListener.onAdShown();
                         }
                    }

                    @Override
                    public void onError(Exception e) {
                         if (currentListener != null) {
                              // The exception message is carried into the ad error passed to the
                              // ad.
                              currentListener.handleEvent(AdErrorFactory.createError("Amazon dtb interstitial", e.getMessage()));
                         }
                    }

                    @Override
                    public void onAdClicked(MraidAdView view) {
                         if (currentListener != null) {
                              currentListener.onAdClicked();
                         }
                    }
               });

               container.addView(mraidAdView, rootLayout);
          }
     }

     @Override
     protected void onDestroy() {
          super.onDestroy();
          if (currentListener != null) {
               // Any destruction of the activity is reported as the user closing the ad.
               currentListener.onUserClosed();
          }

          currentListener = null;
     }
}
