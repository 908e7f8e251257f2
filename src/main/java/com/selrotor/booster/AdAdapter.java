/*
 * Base class for ad network adapters: a static factory builds the concrete subclass by reflection,
 * and load() drives a one-shot lifecycle from INIT to RUNNING and then to SUCCESS, FAILED or
 * CANCELED. load() checks process, network and config gates and arms a load timeout. It then calls
 * the subclass's requestAd() directly, or hands a deferred start to the adapter class's static
 * initializeSDK method. The subclass answers through deliverResults or deliverError, which post to
 * a Handler made in load(); the result timer then trims extra ads, sends analytics, notifies the
 * listener and calls cleanUp(). cleanUp() cancels both timers, clears the listener and reports a
 * cancel if the load was still running.
 */
package com.selrotor.booster;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.vallara.AcbAdsProvider;
import net.vallara.canary.Canary;

/** The base of all ad adapters. */
public abstract class AdAdapter {
  /**
   * Context wrapper whose startActivity, while the keyguard restricts input, also keeps the intent
   * and starts it again on the next ACTION_USER_PRESENT broadcast.
   */
  public class KeyguardContextWrapper extends ContextWrapper {
    private Intent pendingIntent;

    public KeyguardContextWrapper(Context context) {
      super(context);
    }

    @Override // android.content.ContextWrapper
    public void startActivity(Intent intent) {
      try {
        if (((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
            .inKeyguardRestrictedInputMode()) {
          // Only the latest intent is kept, but each locked call registers its own receiver, so
          // two locked calls start the latest intent twice on unlock.
          this.pendingIntent = intent;
          registerReceiver(new BroadcastReceiver() {
            @Override // android.content.BroadcastReceiver
            public void onReceive(Context context, Intent intent2) {
              if (KeyguardContextWrapper.this.pendingIntent != null) {
                KeyguardContextWrapper.super.startActivity(
                    KeyguardContextWrapper.this.pendingIntent);
              }
              // The receiver unregisters itself after its first broadcast, so each registration
              // fires at most once.
              KeyguardContextWrapper.this.unregisterReceiver(this);
            }
          }, new IntentFilter(Intent.ACTION_USER_PRESENT));
        }
        // Runs on every call, locked or not, so the immediate start is never skipped.
        super.startActivity(intent);
      } catch (Throwable th) {
        // Both catches take Throwable, so neither a launch failure nor a failing crash report
        // escapes startActivity.
        try {
          CrashReporter.getInstance().record(th);
        } catch (Throwable th2) {
        }
      }
    }
  }

  public final AdConfig3 config;
  public final Context context;
  protected AdConfig3 placement;

  /**
   * Moves INIT to RUNNING only in load(); a second load() sees a non-INIT state and fails with
   * error 18.
   */
  private AdLoadState state = AdLoadState.INIT;
  private LoadCallback listener;
  /**
   * Set once ads have been handed to the listener; cleanUp() then skips the leak watch.
   */
  private boolean loaded = false;
  /**
   * Created in load() on the calling thread's Looper; while null, deliverResults and deliverError
   * drop their input.
   */
  private Handler handler;
  private long loadStartTime;
  /**
   * Set by reportStart(); the next reportFailed with a non-null error consumes it, so only one
   * failure event per start reaches AnalyticsReporter.
   */
  private boolean startPending = false;
  private CountdownTimer resultTimer;
  public CountdownTimer loadTimeoutTimer;
  protected String waterfallId;

  /** The listener for load result. */
  public interface LoadCallback {
    /**
     * @param adapter The adapter that the loaded result belongs to.
     * @param ads The ads loaded.
     * @param error The error.
     */
    void onResult(AdAdapter adapter, List<AdClickEvent> ads, AdError2 error);
  }

  /**
   * Constructor.
   *
   * @param context A context.
   * @param config2 The ad config representing this ad adapter.
   */
  protected AdAdapter(Context context, AdConfig3 config2) {
    this.config = config2;
    // The application context is kept unless a subclass overrides needsActivityContext() to return
    // true.
    this.context = !needsActivityContext() ? context.getApplicationContext() : context;
    // init() runs inside this base constructor, before the subclass's field initializers and
    // constructor body, so subclass fields are still at their defaults there.
    init();
  }

  private JsonObject buildEvent(String type) {
    return buildEventDetail(type, 0, null);
  }

  /**
   * Builds the AnalyticsReporter payload: waterfall_id only when set, ad_count only when positive,
   * and infos only from ads whose getInfo() is non-empty.
   */
  private JsonObject buildEventDetail(String type, int count, List<AdClickEvent> ads) {
    JsonObject event = new JsonObject();
    event.addProperty("type", type);
    if (!TextUtils.isEmpty(this.waterfallId)) {
      event.addProperty("waterfall_id", this.waterfallId);
    }
    if (count > 0) {
      event.addProperty("ad_count", Integer.valueOf(count));
    }
    if (ads != null && !ads.isEmpty()) {
      JsonArray infos = null;
      for (AdClickEvent ad : ads) {
        String info = ad.getInfo();
        if (!TextUtils.isEmpty(info)) {
          if (infos == null) {
            infos = new JsonArray();
          }
          infos.add(info);
        }
      }
      if (infos != null && infos.size() > 0) {
        event.add("infos", infos);
      }
    }
    return event.size() > 0 ? event : null;
  }

  /**
   * Returns null when config2 is null, when the adapter class's static initSDK(Context) returns
   * false, or on any reflective failure, including a class that cannot be loaded; otherwise builds
   * the class through its (Context, AdConfig3) constructor.
   */
  public static AdAdapter create(Context context, AdConfig3 config2) {
    AdAdapter adapter = null;
    if (config2 != null) {
      Class<?> clazz = AdAdapterLoader.loadClass(config2.getAdapterClass());
      try {
        try {
          if ((Boolean)
              clazz
                  .getDeclaredMethod("initSDK", Context.class)
                  .invoke(null, new Object[] {context})) {
            clazz.getDeclaredConstructors();
            adapter =
                (AdAdapter)
                    clazz
                        .getConstructor(Context.class, AdConfig3.class)
                        .newInstance(new Object[] {context, config2});
          } else {
            adapter = null;
          }
        } catch (NoSuchMethodException e) {
          ThrowableExtension.printStackTrace(e);
        } catch (InvocationTargetException e2) {
          ThrowableExtension.printStackTrace(e2);
        } catch (InstantiationException e3) {
          ThrowableExtension.printStackTrace(e3);
        } catch (IllegalAccessException e4) {
          ThrowableExtension.printStackTrace(e4);
        }
      } catch (Throwable e5) {
      }
    }
    return adapter;
  }

  private void reportSuccess(int count, List<AdClickEvent> ads) {
    Map<String, String> params = AdAnalytics.createParams(this.config);
    // Elapsed time counts from the loadStartTime recorded at the top of load().
    params.put("elapsed_time", AdAnalytics.formatElapsed(System.currentTimeMillis() - this.loadStartTime));
    AdAnalytics.track("adapter_success", params, count);
    AnalyticsReporter.getInstance().report("adapter_success", params, buildEventDetail("success", count, ads));
  }

  protected void reportFailed(AdError2 error, int count) {
    Map<String, String> params = AdAnalytics.createParams(this.config);
    // A null error means the vendor returned fewer ads than requested, so the reason is a vendor
    // error tagged failed_not_enough.
    params.put(
        "reason",
        error == null
            ? AdErrorFactory.describe(
                AdErrorFactory.createError(this.config.getVendor().getName(), "failed_not_enough"))
            : AdErrorFactory.describe(error));
    params.put("elapsed_time", AdAnalytics.formatElapsed(System.currentTimeMillis() - this.loadStartTime));
    AdAnalytics.track("adapter_failed", params, count);
    if (this.startPending && error != null) {
      this.startPending = false;
      // Example: code 19, the code the load-timeout timer delivers, gives "timeout"; code 90 gives
      // "3rd_sdk_failed"; any other code gives "others".
      String reason = error.getCode() == 19 ? "timeout" : error.getCode() == 90 ? "3rd_sdk_failed" : "others";
      AnalyticsReporter.getInstance().report("adapter_failed", params, buildEvent(reason));
    }
  }

  private void reportCancel() {
    AdAnalytics.track("adapter_cancel", AdAnalytics.createParams(this.config), this.config.getCount());
  }

  private void reportRequest() {
    AdAnalytics.track("adapter_request", AdAnalytics.createParams(this.config), this.config.getCount());
  }

  /**
   * Failures of requestAd are only recorded; a failure of the tracing itself ends the load with
   * error 9.
   */
  private void runLoad() {
    try {
      TraceUtils.begin("Trace#1" + getClass().getSimpleName());
      try {
        requestAd();
      } catch (Exception exception) {
        try {
          CrashReporter.getInstance().record(exception);
        } catch (Throwable th) {
        }
      } finally {
        // The trace section is closed even when requestAd throws.
        TraceUtils.end();
      }
    } catch (Exception exception) {
      try {
        CrashReporter.getInstance().record(exception);
      } catch (Throwable th) {
      }
      deliverError(AdErrorFactory.createError(9, "Unexpected exception " + (exception == null ? "exception=null" : Log.getStackTraceString(exception))));
    }
  }

  protected boolean canLoad() {
    return true;
  }

  protected int getLoadTimeout() {
    // Reads adAdapter/<vendor>/loadTimeOut with a default of 60000; the ENGLISH locale keeps the
    // lowercased vendor key the same on every device locale.
    return ConfigReader.getInt(60000, new String[] {"adAdapter", this.config.getVendor().getName().toLowerCase(Locale.ENGLISH), "loadTimeOut"});
  }

  public void reportStart() {
    this.startPending = true;
    Map<String, String> params = AdAnalytics.createParams(this.config);
    AnalyticsReporter.getInstance().report("adapter_request", params, buildEventDetail("start", this.config.getCount(), null));
  }

  /**
   * Safe to call more than once: timers are cancelled, the cancel event is reported only while
   * RUNNING, and listener is cleared so no later result reaches the caller.
   */
  public void cleanUp() {
    if (loadTimeoutTimer != null) {
      loadTimeoutTimer.cancel();
      loadTimeoutTimer = null;
    }
    if (resultTimer != null) {
      resultTimer.cancel();
    }
    if (this.state == AdLoadState.RUNNING) {
      reportCancel();
      this.state = AdLoadState.CANCELED;
      if (ModuleLog.isEnabled()) {
        ModuleLog.log("AcbAd", "Cancel loading ad(vendor=" + this.config.getVendor() + ", ids="+ Arrays.asList(this.config.getIds()));
      }
    }
    this.listener = null;
    // Adapters that never handed ads to a listener are registered with Canary.refWatcher.
    if (!this.loaded) {
      scheduleLeakWatch();
    }
  }

  /**
   * Posting moves the subclass's callback onto the handler thread before onAdsLoaded runs.
   */
  public void deliverResults(final List<AdClickEvent> ads) {
    if (this.handler != null) {
      this.handler.post(
          new Runnable() {
            @Override
            public void run() {
              onAdsLoaded(ads);
            }
          });
    }
  }

  public void deliverError(final AdError2 error) {
    if (this.handler != null) {
      this.handler.post(
          new Runnable() {
            @Override
            public void run() {
              onLoadError(error);
            }
          });
    }
  }

  public Context getContext() {
    return this.context;
  }

  public AdConfig3 getConfig() {
    return this.config;
  }

  /** The entry's config, under the name the bidding adapters use. */
  public AdConfig3 getVendorConfig() {
    return this.config;
  }

  /**
   * Call setListener before this, since results go only to the listener present when the result
   * timer runs.
   */
  public void load() {
    this.loadStartTime = System.currentTimeMillis();
    reportRequest();
    if (this.state != AdLoadState.INIT) {
      deliverError(AdErrorFactory.createError(18));
      return;
    }
    // Created before any gate check, so every error from the checks below still reaches
    // onLoadError and moves RUNNING to FAILED.
    this.handler = new Handler();
    this.state = AdLoadState.RUNNING;
    if (AcbAdsProvider.El()) {
      deliverError(AdErrorFactory.createError(29));
      return;
    } else if (AcbAdsProvider.isNonAdsProcess()) {
      deliverError(AdErrorFactory.createError(28));
      return;
    } else {
      NetworkInfo networkInfo = NetworkUtils3.getActiveNetworkInfo2();
      if (!NetworkUtils3.isConnected(networkInfo)) {
        deliverError(AdErrorFactory.createError(12));
        return;
      } else if (networkInfo == null || !this.config.supportsNetwork(networkInfo.getType())) {
        deliverError(AdErrorFactory.createError(13));
        return;
      } else {
        if (ModuleLog.isEnabled()) {
          ModuleLog.log("AcbAd", "Start to load ad(vendor=" + this.config.getVendor() + ", ids="+ Arrays.asList(this.config.getIds()));
        }
        // Any earlier timeout is cancelled so only one can fire; its runnable delivers error 19,
        // which reportFailed maps to "timeout".
        if (this.loadTimeoutTimer != null) {
          this.loadTimeoutTimer.cancel();
        }
        this.loadTimeoutTimer = new CountdownTimer();
        this.loadTimeoutTimer.start(
            new Runnable() {
              @Override
              public void run() {
                deliverError(
                    AdErrorFactory.createError(
                        19));
              }
            },
            getLoadTimeout());
        if (canLoad()) {
          runLoad();
          return;
        }
        // Deferred start: skipped if the adapter was cancelled meanwhile; it checks canLoad()
        // again and fails with an error built from the adapter class name when that is still
        // false.
        final Runnable run =
            new Runnable() {
              @Override
              public void run() {
                if (state != AdLoadState.CANCELED) {
                  if (canLoad()) {
                    runLoad();
                  } else {
                    deliverError(
                        AdErrorFactory.createError(
                            config
                                .getAdapterClass()));
                  }
                }
              }
            };
        Class<?> cls = AdAdapterLoader.loadClass(this.config.getAdapterClass());
        // No error is delivered here; the load is left to the timeout armed above.
        if (cls == null) {
          return;
        }
        try {
          // The adapter class's static initializeSDK receives the Application and the deferred
          // start runnable; any reflective failure ends the load with error 9.
          cls.getDeclaredMethod("initializeSDK", Application.class, Runnable.class)
              .invoke(null, new Object[] {AppContext.getApplication(), run});
        } catch (Exception e) {
          ThrowableExtension.printStackTrace(e);
          deliverError(
              AdErrorFactory.createError(
                  9,
                  "Unexpected exception "
                      + (e == null ? "exception=null" : Log.getStackTraceString(e))));
        }
      }
    }
  }

  /**
   * Cleared by cleanUp(), so a reused adapter needs a new listener.
   */
  public void setListener(LoadCallback loadCallback) {
    this.listener = loadCallback;
  }

  /**
   * Runs on TaskRunner under the "Canary" tag rather than on the caller's thread.
   */
  protected void scheduleLeakWatch() {
    TaskRunner.post(
        new Runnable() {
          @Override
          public void run() {
            Canary.refWatcher.watch(AdAdapter.this);
          }
        },
        "Canary");
  }

  public void setWaterfallId(String waterfallId2) {
    this.waterfallId = waterfallId2;
  }

  protected void reportBid() {
    AdAnalytics.track("bid", AdAnalytics.createParams(this.config), 1);
  }

  protected void reportBidSuccess(double price) {
    Map<String, String> params = AdAnalytics.createParams(this.config);
    params.put("bid_price", String.valueOf(price));
    AdAnalytics.track("bid_success", params, 1);
  }

  protected void reportBidFailed(AdError2 error) {
    Map<String, String> params = AdAnalytics.createParams(this.config);
    params.put("reason", error == null ? "errornull" : AdErrorFactory.describe(error));
    AdAnalytics.track("bid_failed", params, 1);
  }

  /**
   * Each new result cancels the pending result timer, so a later result replaces an earlier one
   * that has not yet been handled.
   */
  private void onAdsLoaded(final List<AdClickEvent> ads) {
    if (this.resultTimer != null) {
      this.resultTimer.cancel();
    }
    if (ModuleLog.isEnabled()) {
      ModuleLog.log("AcbAd", "onLoadFinished ad(vendor=" + this.config.getVendor() + ", ids="+ Arrays.asList(this.config.getIds()));
    }
    this.resultTimer = new CountdownTimer();
    this.resultTimer.start(
        new Runnable() {
          @Override // java.lang.Runnable
          public void run() {
            List<AdClickEvent> ads2;
            int resultCount;
            int count;
            // Only RUNNING becomes SUCCESS; this keeps a CANCELED or FAILED state, and keeps
            // cleanUp() from reporting a cancel.
            if (AdAdapter.this.state == AdLoadState.RUNNING) {
              AdAdapter.this.state = AdLoadState.SUCCESS;
            }
            // Without a listener nobody owns the ads, so each is released before cleanup.
            if (AdAdapter.this.listener == null) {
              if (ads != null) {
                for (AdClickEvent ad : ads) {
                  if (ad != null) {
                    ad.release();
                  }
                }
              }
              AdAdapter.this.cleanUp();
              return;
            }
            // Example with getCount() = 3: five ads keep the first three and release the last two;
            // one ad gives count 1 and resultCount 2, reported as a failed_not_enough shortfall;
            // null ads give count 0 and resultCount 3.
            if (ads == null || ads.size() <= AdAdapter.this.config.getCount()) {
              ads2 = ads;
            } else {
              ads2 = ads.subList(0, AdAdapter.this.config.getCount());
              for (AdClickEvent extra : ads.subList(AdAdapter.this.config.getCount(), ads.size())) {
                if (extra != null) {
                  extra.release();
                }
              }
            }
            if (ads2 == null) {
              count = 0;
            } else {
              count = ads2.size();
            }
            if (ads2 == null) {
              resultCount = AdAdapter.this.config.getCount();
            } else {
              resultCount = AdAdapter.this.config.getCount() - ads2.size();
            }
            AdAdapter.this.reportSuccess(count, ads2);
            if (resultCount > 0) {
              AdAdapter.this.reportFailed(null, resultCount);
            }
            AdAdapter.this.listener.onResult(AdAdapter.this, ads2, null);
            // Each delivered ad is attached to this adapter and loaded is set; a null list still
            // runs cleanUp() but leaves loaded false.
            if (ads2 != null) {
              for (AdClickEvent ad2 : ads2) {
                ad2.attach(AdAdapter.this);
              }
              AdAdapter.this.loaded = true;
              AdAdapter.this.cleanUp();
              return;
            }
            AdAdapter.this.cleanUp();
          }
        });
  }

  /**
   * Mirrors onAdsLoaded: the failure is handled later through a fresh result timer that replaces
   * any pending one.
   */
  private void onLoadError(final AdError2 error) {
    if (this.resultTimer != null) {
      this.resultTimer.cancel();
    }
    if (ModuleLog.isEnabled()) {
      ModuleLog.log("AcbAd", "onLoadFaild ad(vendor=" + this.config.getVendor() + ", ids="+ Arrays.asList(this.config.getIds()) + ": " + error);
    }
    this.resultTimer = new CountdownTimer();
    this.resultTimer.start(
        new Runnable() {
          @Override
          public void run() {
            if (state == AdLoadState.RUNNING) {
              state = AdLoadState.FAILED;
            }
            // Failure analytics and the callback are skipped once cleanUp() has cleared the
            // listener, but cleanUp() still runs.
            if (listener != null) {
              reportFailed(error, config.getCount());
              listener.onResult(AdAdapter.this, null, error);
            }
            cleanUp();
          }
        });
  }

  /**
   * Called from the base constructor; see the note there about subclass fields.
   */
  public abstract void init();

  public void setPlacement(AdConfig3 adConfig) {
    this.placement = adConfig;
  }

  /**
   * Subclasses return true to keep the context passed to create() instead of the application
   * context.
   */
  protected boolean needsActivityContext() {
    return false;
  }

  /**
   * Runs only on the thread that called load(), through runLoad; it ends by calling deliverResults
   * or deliverError, or the load timeout fires.
   */
  public abstract void requestAd();
}
