/*
 * Wraps the Amazon DTB interstitial SDK as a two-phase bidding adapter. requestBid checks SDK
 * readiness and the placement, starts a timeout timer, and posts an interstitial-size DTBAdRequest
 * to the main thread. That request's callback stores the response and price and reports through
 * the notifier. onLoad then wraps the stored response in one AmazonDtbInterstitialAd, so it
 * depends on a successful bid first. release stops the loader on the same main thread.
 */
package net.vallara.ads.adadapter.AmazondtbInterstitialAdapter;

import android.app.Application;
import android.content.Context;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdLoader;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.selrotor.booster.AmazonDtbHelper;
import com.selrotor.booster.AmazonDtbInterstitialAd;
import com.selrotor.booster.AdClickEvent;
import com.selrotor.booster.BidPriceProvider;
import com.selrotor.booster.AdLoadListener2;
import com.selrotor.booster.AdLoadNotifier;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.NetworkChecker;
import com.selrotor.booster.AdTraceSession;
import com.selrotor.booster.CountdownTimer;
import com.selrotor.booster.ThreadManager;
import com.selrotor.booster.AdLog;

import java.util.ArrayList;

import net.vallara.ads.base.AcbInterstitialAdapter;

public class AmazondtbInterstitialAdapter extends AcbInterstitialAdapter implements BidPriceProvider {
     /**
      * Holds the request in flight; created on the main thread in requestBid and stopped and
      * cleared in release.
      */
     private DTBAdLoader loader;
     /**
      * Set only in onSuccess, so getBidPrice returns 0 until a bid has succeeded.
      */
     private float price;
     /**
      * Response carried from the bid phase to onLoad; while it is null, onLoad fails.
      */
     private DTBAdResponse dtbResponse;
     private String requestToken;
     /**
      * Bid-phase outcomes go through this notifier to the listener from setLoadListener, while
      * onLoad reports through the base-class notify methods.
      */
     private AdLoadNotifier notifier = new AdLoadNotifier();

     public AmazondtbInterstitialAdapter(Context context, AdConfig3 adConfig) {
          super(context, adConfig);
     }

     /**
      * Returns true without doing anything; the SDK is started through initializeSDK.
      */
     public static boolean initSDK(Context context) {
          return true;
     }

     public static void initializeSDK(Application application, Runnable onInitialized) {
          // Delegates to the helper, passing the shared background handler together with the
          // completion callback.
          AmazonDtbHelper.initializeSdk(application, onInitialized, ThreadManager.getInstance().getBackgroundHandler());
     }

     @Override
     public void release() {
          super.release();

          // Posted to the main handler, so it runs after any request setup that requestBid has
          // already queued there.
          ThreadManager.getInstance().getMainHandler().post(new Runnable() {
               @Override
               public void run() {
                    if (loader != null) {
                         loader.stop();
                         loader = null;
                    }
               }
          });
     }

     @Override
     public void applyDefaultConfig() {
          vendorConfig.setDefaults(3500, 4, 1);
     }

     @Override
     public boolean isSdkReady() {
          return AmazonDtbHelper.isInitialized() ;
     }

     @Override
     public void setLoadListener(AdLoadListener2 adLoadListener2) {
          notifier.setListener(adLoadListener2);
     }

     @Override
     public void requestBid() {
          if (!isSdkReady()) {
               // When the SDK is not initialized, this fails at once with the config's init error
               // code, before onBidRequestStart is called.
               notifier.notifyFailed(this, AdErrorFactory.createError(vendorConfig.getInitErrorCode()));
               return;
          }

          super.onBidRequestStart();
          // No size check is needed here because the interstitial size needs only the first
          // placement id; an empty array fails with code 15.
          if (vendorConfig.getPlacementIds().length <= 0) {
               notifier.notifyFailed(this, AdErrorFactory.createError(15));
               return;
          }

          // Fail the bid if no response arrives within the request timeout
          if (timeoutTimer != null) {
               timeoutTimer.cancel();
          }
          // A fresh timer replaces any earlier one; if getRequestTimeout elapses before a callback
          // cancels it, code 19 is reported as a bid failure.
          timeoutTimer = new CountdownTimer();
          timeoutTimer.start(new Runnable() {
               @Override
               public void run() {
                    notifier.notifyFailed(AmazondtbInterstitialAdapter.this, AdErrorFactory.createError(19));
               }
          }, getRequestTimeout());
          // Captures this request's own timer, so its callbacks cancel that timer even if a later
          // requestBid has replaced the field.
          final CountdownTimer requestTimer = timeoutTimer;

          ThreadManager.getInstance().getMainHandler().post(new Runnable() {
               @Override
               public void run() {
                    loader = new DTBAdRequest();
                    // The interstitial size object is built from the placement id alone.
                    loader.setSizes(new DTBAdSize.DTBInterstitialAdSize(vendorConfig.getPlacementIds()[0]));

                    // This token is closed by AdTraceSession.end in whichever callback fires,
                    // which times the async request.
                    requestToken = AdTraceSession.start("adapter_request_async", "vendor", "AMAZONINTERSTITIAL");

                    loader.loadAd(new DTBAdCallback() {
                         @Override
                         public void onSuccess(DTBAdResponse dtbResponse) {
                              AdTraceSession.end(requestToken);
                              requestTimer.cancel();
                              AmazondtbInterstitialAdapter.this.dtbResponse = dtbResponse;
                              // Price is computed by the helper from the response; the same value
                              // is reported to the listener and returned by getBidPrice.
                              AmazondtbInterstitialAdapter.this.price = AmazonDtbHelper.getBidPrice(AmazondtbInterstitialAdapter.this.dtbResponse);
                              notifier.notifyLoaded(AmazondtbInterstitialAdapter.this, AmazondtbInterstitialAdapter.this.price);
                         }

                         @Override
                         public void onFailure(AdError dtbError) {
                              AdTraceSession.end(requestToken);
                              requestTimer.cancel();
                              // Fallback text used when the SDK passes a null error.
                              String msg = "Unknown error";
                              if (dtbError != null) {
                                   msg = dtbError.getMessage();
                              }
                              AdLog.d("AmazondtbInterstitialAdapter", "onFailure(), Load failed, DTBAd! " + msg);
                              notifier.notifyFailed(AmazondtbInterstitialAdapter.this, AdErrorFactory.createError("Amazon dtb Interstitial", msg));
                         }
                    });

               }
          });
     }

     @Override
     public void onLoad() {
          if (dtbResponse == null) {
               notifyAdLoadFailed(AdErrorFactory.createError("AmazondtbInterstitialAdapter", "dtb response is null"));
               return;
          }

          if (vendorConfig.getPlacementIds().length <= 0) {
               AdLog.w("AmazondtbInterstitialAdapter", "onLoad() must have plamentId");
               notifyAdLoadFailed(AdErrorFactory.createError(15));
               return;
          }
          // Checks the network against the config's network mode and fails with code 14 when it is
          // unavailable.
          if (!NetworkChecker.isAvailable(context, vendorConfig.getNetworkMode())) {
               notifyAdLoadFailed(AdErrorFactory.createError(14));
               return;
          }

          if (AdLog.isDebugEnabled()) {
               AdLog.d("AmazondtbInterstitialAdapter", "Start to load DTB info");
          }
          // The base-class prepareLoad runs only after every check has passed.
          super.prepareLoad();

          // The stored response is wrapped in one ad object and delivered as a one-element list.
          AmazonDtbInterstitialAd adObject = new AmazonDtbInterstitialAd(vendorConfig, dtbResponse);
          ArrayList<AdClickEvent> list = new ArrayList<>();
          list.add(adObject);
          notifyAdsLoaded(list);
     }

     @Override
     public double getBidPrice() {
          return price;
     }
}
