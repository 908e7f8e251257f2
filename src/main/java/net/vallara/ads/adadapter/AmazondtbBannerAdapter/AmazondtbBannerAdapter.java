/*
 * Wraps the Amazon DTB banner SDK as a two-phase bidding adapter. requestBid checks that the SDK
 * is ready and that a placement and size are set, then starts a timeout timer. It then posts a
 * DTBAdRequest to the main thread, and that request's callback stores the response and price and
 * reports the bid through the notifier. onLoad later turns the stored response into one
 * AmazonDtbBannerAd, so it only works after a successful bid. release stops the loader on the same
 * main thread.
 */
package net.vallara.ads.adadapter.AmazondtbBannerAdapter;

import android.app.Application;
import android.content.Context;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.selrotor.booster.AmazonDtbHelper;
import com.selrotor.booster.AmazonDtbBannerAd;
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

import net.vallara.ads.base.AcbExpressAdapter;

public class AmazondtbBannerAdapter extends AcbExpressAdapter implements BidPriceProvider {
     /**
      * Created on the main thread inside requestBid and stopped and cleared in release, which also
      * runs on the main thread.
      */
     DTBAdRequest loader;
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
      * Bid-phase outcomes (loaded with a price, or failed) go through this notifier to the
      * listener from setLoadListener, while onLoad reports through the base-class notify methods.
      */
     private AdLoadNotifier notifier = new AdLoadNotifier();

     public AmazondtbBannerAdapter(Context context, AdConfig3 adConfig) {
          super(context, adConfig);
     }

     /**
      * Returns true without doing anything; the SDK is started through initializeSDK.
      */
     public static boolean initSDK(Context context) {
          return true;
     }

     public static void  initializeSDK(Application application, Runnable onInitilized) {
          // Delegates to the helper, passing the shared background handler together with the
          // completion callback.
          AmazonDtbHelper.initializeSdk(application, onInitilized, ThreadManager.getInstance().getBackgroundHandler());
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
          vendorConfig.setDefaults(3600, 4, 1);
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
          // When the SDK is not initialized, this fails at once with the config's init error code,
          // before onBidRequestStart is called.
          if (!isSdkReady()) {
               notifier.notifyFailed(this, AdErrorFactory.createError(vendorConfig.getInitErrorCode()));
               return;
          }

          super.onBidRequestStart();
          // Only the first placement id is used later, and an empty array fails with code 15.
          if (vendorConfig.getPlacementIds().length <= 0) {
               notifier.notifyFailed(this, AdErrorFactory.createError(15));
               return;
          }
          final AdConfig3.Size size = vendorConfig.getSize();
          // A zero or negative width or height fails with code 16 before any request is made.
          if (size.getWidth() <= 0 || size.getHeight() <= 0) {
               notifier.notifyFailed(this, AdErrorFactory.createError(16));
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
                    notifier.notifyFailed(AmazondtbBannerAdapter.this, AdErrorFactory.createError(19));
               }
          }, getRequestTimeout());

          ThreadManager.getInstance().getMainHandler().post(new Runnable() {
               @Override
               public void run() {
                    loader = new DTBAdRequest();
                    // Size comes from the config, for example 320 by 50, paired with the first
                    // placement id.
                    loader.setSizes(new DTBAdSize(size.getWidth(), size.getHeight(), vendorConfig.getPlacementIds()[0]));

                    // This token is closed by AdTraceSession.end in whichever callback fires,
                    // which times the async request.
                    requestToken = AdTraceSession.start("adapter_request_async", "vendor", "AMAZONDTBBANNER");

                    loader.loadAd(new DTBAdCallback() {
                         @Override
                         public void onSuccess(DTBAdResponse dtbResponse) {
                              AdTraceSession.end(requestToken);
                              // Reads the field when the callback runs, so it cancels whichever
                              // timer is current at that moment.
                              if (timeoutTimer != null) {
                                   timeoutTimer.cancel();
                              }
                              AmazondtbBannerAdapter.this.dtbResponse = dtbResponse;
                              // Price is computed by the helper from the response; the same value
                              // is reported to the listener and returned by getBidPrice.
                              AmazondtbBannerAdapter.this.price = AmazonDtbHelper.getBidPrice(AmazondtbBannerAdapter.this.dtbResponse);
                              notifier.notifyLoaded(AmazondtbBannerAdapter.this, AmazondtbBannerAdapter.this.price);
                         }

                         @Override
                         public void onFailure(AdError dtbError) {
                              AdTraceSession.end(requestToken);
                              if (timeoutTimer != null) {
                                   timeoutTimer.cancel();
                              }
                              // Fallback text used when the SDK passes a null error.
                              String msg = "Unknown error";
                              if (dtbError != null) {
                                   msg = dtbError.getMessage();
                              }
                              AdLog.d("AmazondtbBannerAdapter", "onFailure(), Load failed, DTBAd! " + msg);
                              notifier.notifyFailed(AmazondtbBannerAdapter.this, AdErrorFactory.createError("Amazon dtb banner", msg));
                         }
                    });

               }
          });
     }

     @Override
     public void onLoad() {
          if (dtbResponse == null) {
               notifyAdLoadFailed(AdErrorFactory.createError("AmazondtbBannerAdapter", "dtb response is null"));
               return;
          }

          if (vendorConfig.getPlacementIds().length <= 0) {
               AdLog.w("AmazondtbBannerAdapter", "onLoad() must have plamentId");
               notifyAdLoadFailed(AdErrorFactory.createError(15));
               return;
          }
          // Checks the network against the config's network mode and fails with code 14 when it is
          // unavailable.
          if (!NetworkChecker.isAvailable(context, vendorConfig.getNetworkMode())) {
               notifyAdLoadFailed(AdErrorFactory.createError(14));
               return;
          }

          // The base-class prepareLoad runs only after every check has passed.
          super.prepareLoad();

          // The stored response is wrapped in one ad object and delivered as a one-element list.
          AmazonDtbBannerAd adObject = new AmazonDtbBannerAd(vendorConfig, dtbResponse);
          ArrayList<AdClickEvent> list = new ArrayList<>();
          list.add(adObject);
          notifyAdsLoaded(list);
     }

     @Override
     public double getBidPrice() {
          return price;
     }
}
