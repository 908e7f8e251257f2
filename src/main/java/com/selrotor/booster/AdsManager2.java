/*
 * Singleton that drives ad SDK startup and holds the GDPR state. init hops to a ThreadManager
 * worker and then to the main handler, where loadAdConfig reads the app config file, builds the
 * AdConfig and checks the package name, and initSdk starts Canary, the SDK initializer and the
 * config stores of the four ad managers. Only after that is initialized set; then, on a Handler
 * made on the worker thread, the callback runs and queued tasks are flushed. Until the flag is
 * set, addLoadTask and addPreloadTask queue requests in pendingTasks and return false.
 * updateGdprState stores consent at any time but pushes it to adapters only once initialized.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.util.ArrayList;
import java.util.Map;

import net.vallara.AcbAdsProvider;
import net.vallara.canary.Canary;

import org.json.JSONObject;

public class AdsManager2 {

    /**
     * Static although the setter is an instance method, so the last callback set is shared by
     * every caller.
     */
    public static EventCallback eventCallback;

    /**
     * Written on the main handler after initSdk returns and read from other threads by addLoadTask
     * and addPreloadTask, hence volatile.
     */
    private volatile boolean initialized = false;

    private Map<String, ?> bundleConfig;

    private AdConfig adConfig;

    private String appId;

    private String extraInfo;

    public long startTime = -1;

    private PendingLoadQueue pendingTasks = new PendingLoadQueue();

    /**
     * Per the codes used below, 1 is granted and 2 denied; the starting value is neither, so with
     * a GDPR user no consent is set on ConsentManager until one of them arrives.
     */
    private volatile int gdprConsent = 3;

    /**
     * Only 4 marks a GDPR user; with this starting value isGdprConsentGranted returns true.
     */
    private volatile int gdprUserStatus = 6;

    private volatile String debugStatus = "unknow";

    /**
     * Used only as the fallback for isAppTridentEnabled when the config has no app.trident.enabled
     * entry.
     */
    private volatile boolean gdprEnabled = true;

    private volatile boolean tridentEnabled = false;

    private int maxCacheSize = 200;

    private int cacheSize = 20;

    private AdsManager2() {
    }

    /**
     * The JVM creates INSTANCE once, when getInstance first touches this holder class.
     */
    static class InstanceHolder {
        private static final AdsManager2 INSTANCE = new AdsManager2();
    }

    public static AdsManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public interface InitCallback2 {
        void onComplete();
    }

    public interface EventCallback {
        void onEvent(String name, Bundle options);
    }

    /**
     * Only in the main process, and the flag is persisted in AppPrefs, so the two config traces
     * begin only once while that preference stays set.
     */
    private void initConfigTraces(Context context) {
        if (ProcessUtils.isMainProcess(context)) {
            final AppPrefs appPrefs = AppPrefs.getInstance();
            if (!appPrefs.getBoolean("is_config_traces_started", false)) {
                TraceConfig.localConfig = AdTraceSession.beginTrace("ge_local_config");
                TraceConfig.remoteConfig = AdTraceSession.beginTrace("ge_remote_config");
                appPrefs.putBoolean("is_config_traces_started", true);
            }
        }
    }

    private String getTestMode() {
        return ProcessUtils.getSystemProperty("debug.goldeneye.testmode", "");
    }

    /**
     * Local config comes from the Data map of the vendorType JSON, remote config from the version
     * file or null when that file is absent; any failure is logged and reported but not rethrown,
     * so loadAdConfig goes on.
     */
    private void loadSdkVersion(Application application) {
        try {
            ConfigReader.setLocalConfig(MapUtils.getMap(FileUtils.readJson(AppContext.getContext(), "vendorType"), "Data"));

            byte[] jsonVersion = FileUtils.readBytes(application, ConfigFiles.FILES.version, true);
            ConfigReader.setRemoteConfig(jsonVersion != null ? JsonMapParser.parse(new String(jsonVersion)) : null);
        } catch (Throwable ex) {
            AdLog.logError("AcbAds", "GoldenEye SDK dones't have a version file");
            try {
                CrashReporter.getInstance().recordException(ex);
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Order matters: the SDK initializer must run before setGdprGranted is pushed to it, and the
     * four config stores start last. Failures in either SDK call are reported and swallowed, so
     * the stores still start and init still completes.
     */
    private void initSdk(Application application) {
        ProcessUtils.runOnThread(new Runnable() {
            @Override
            public void run() {
                Canary.install(application, "5.13.10.alpha01", 1568206748976L);
            }
        }, "Canary");


        ConsentManager.getInstance();

        // Each beginSection is closed in a finally, so a thrown exception cannot leave a trace
        // section open.
        TraceUtils.beginSection("Trace#0" + getClass().getSimpleName());
        try {
            SdkInitializer.init(application);
        } catch (Exception e) {
            try {
                CrashReporter.getInstance().recordException(e);
            } catch (Throwable e1) {
            }
        } finally {
            TraceUtils.endSection();
        }

        updateGdprAdapter();

        TraceUtils.beginSection("Trace#01" + getClass().getSimpleName());
        try {
            SdkInitializer.setGdprGranted(isGdprConsentGranted());
        } catch (Exception e) {
            try {
                CrashReporter.getInstance().recordException(e);
            } catch (Throwable e1) {
            }
        } finally {
            TraceUtils.endSection();
        }

        InterstitialAdManager.getInstance().getConfigStore().start();
        RewardedVideoManager.getInstance().getConfigStore().start();
        NativeAdManager2.getInstance().getConfigStore().start();
        AdManager2.getInstance().getConfigStore().start();
    }


    // 4 = GDPR user, 1 = consent granted, 2 = consent denied
    private void updateGdprAdapter() {
        // Granted when the user is not a GDPR user or consent is 1, denied only for status 4 with
        // consent 2; for example, status 4 with consent 3 matches neither branch and leaves
        // ConsentManager unchanged.
        if (gdprUserStatus != 4 || gdprConsent == 1) {
            ConsentManager.getInstance().setConsent(true);
        } else if (gdprUserStatus == 4 && gdprConsent == 2) {
            ConsentManager.getInstance().setConsent(false);
        }
    }

    /**
     * The package name must appear in the bundle_id list of the app config; otherwise this throws
     * a RuntimeException. A bundle_id value that is not an ArrayList fails the cast with
     * ClassCastException.
     */
    private void checkBundleId(Context context) {
        String bundleId = context.getPackageName();
        ArrayList<String> bundleIdList = (ArrayList<String>) MapUtils.getValue(bundleConfig, "bundle_id");
        if (bundleIdList == null || !bundleIdList.contains(bundleId)) {
            AdLog.logError("AcbAds", "not support the app!");
            throw new RuntimeException("not support the app!");
        }
    }

    /**
     * Returns false when the app config file is missing or when a required JSON field is missing
     * or of the wrong type. The bundle check runs after the try, so its RuntimeException is not
     * caught here and reaches the caller, and ConfigReader receives the AdConfig only after that
     * check passes.
     */
    private boolean loadAdConfig(Application application) {
        byte[] jsonAppConfig = FileUtils.readBytes(application, ConfigFiles.FILES.app, true);
        if (jsonAppConfig == null) {
            return false;
        }

        // The same bytes are parsed twice: once into a map for bundleConfig, which checkBundleId
        // reads, and once into a JSONObject for the AdConfig fields.
        bundleConfig = JsonMapParser.parse(new String(jsonAppConfig));
        loadSdkVersion(application);

        try {
            JSONObject appJsonConfig = new JSONObject(new String(jsonAppConfig));
            // The debug or release URL is chosen from AdLog's debug flag; goldeneye_id and
            // capacity_id must be JSON integers, since the Integer cast throws for a long or
            // double and the method then returns false.
            adConfig = new AdConfig(application, "adconfig",
                    ConfigFiles.FILES.adconfig,
                    appJsonConfig.get(AdLog.isDebug() ? "url_debug" : "url_release").toString(),
                    appJsonConfig.get("signature").toString(),
                    appJsonConfig.get("sig_kv").toString(),
                    (Integer) appJsonConfig.get("goldeneye_id"),
                    (Integer) appJsonConfig.get("capacity_id"),
                    appJsonConfig.get("build_number").toString(),
                    appJsonConfig.getJSONObject("placements"));
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                CrashReporter.getInstance().recordException(ex);
            } catch (Throwable ex2) {
            }
            return false;
        }

        checkBundleId(application);
        ConfigReader.setAdConfig(adConfig);

        return true;
    }

    /**
     * Always false outside debug mode; in debug mode it is true when any given value equals the
     * test mode system property.
     */
    private boolean isTestModeIn(String... values) {
        if (AdLog.isDebug()) {
            if (values != null && values.length != 0) {
                String testMode = getTestMode();
                for (String value : values) {
                    if (TextUtils.equals(value, testMode)) {
                        return true;
                    }
                }
                return false;
            }
        }

        return false;
    }

    /**
     * The GDPR values are read when the posted runnable runs on the main thread, not when it is
     * posted, so it sends the latest state.
     */
    private void notifyGdprPreference() {
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Bundle extras = new Bundle();
                extras.putBoolean("isGdprUser", AdsManager2.this.isGdprUser());
                extras.putBoolean("isGdprConsentGranted", AdsManager2.this.isGdprConsentGranted());
                ProviderCaller2.callProvider(AppContext.getContext(), AcbAdsProvider.getContentUri(AppContext.getContext()), "METHOD_WRITE_IAB_GDPR_PREFERENCE", null, extras);
            }
        });
    }

    public synchronized boolean isGdprUser() {
        return gdprUserStatus == 4;
    }

    public String getAppId() {
        return appId;
    }

    public synchronized boolean isGdprConsentGranted() {
        return (gdprUserStatus != 4 || gdprConsent == 1);
    }

    public synchronized int getGdprConsent() {
        return gdprConsent;
    }

    public boolean isTridentEnabled() {
        return tridentEnabled;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    /**
     * A call with both values unchanged does nothing. Before init the values are only stored, and
     * initSdk later applies them through updateGdprAdapter and setGdprGranted.
     */
    public synchronized void updateGdprState(int gdprUser, int consent) {
        if (gdprConsent != consent || gdprUserStatus != gdprUser) {

            gdprConsent = consent;
            gdprUserStatus = gdprUser;

            AdLog.logDebug("AcbAds", "ACBADS  gdprUser   " + gdprUser);
            AdLog.logDebug("AcbAds", "ACBADS  gdprGranted   " + gdprConsent);
            AdLog.logDebug("AcbAds", "ACBADS  isGdprConsentGranted   " + isGdprConsentGranted());

            if (initialized) {

                AdLog.logDebug("AcbAds", "AcbAdAdapterManager  updateGdprConsentGranted     " + isGdprConsentGranted());

                String traceId = AdTraceSession.beginTrace("adapter_init_gdpr", "vendor", "IABGDPR");
                try {
                    notifyGdprPreference();
                } catch (Exception ex) {
                    try {
                        CrashReporter.getInstance().recordException(ex);
                    } catch (Throwable ex2) {
                    }
                } finally {
                    AdTraceSession.endTrace(traceId);
                }

                updateGdprAdapter();
                SdkInitializer.setGdprGranted(isGdprConsentGranted());
            }
        }
    }

    public void setCurrentActivity(Activity activity) {
        ActivityTracker.setActivity(activity);
    }

    /**
     * The synchronized lock covers only scheduling; the already-initialized check runs later on
     * the worker thread.
     */
    public synchronized void init(final Application application, final InitCallback2 callback) {

        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String traceInit = AdTraceSession.beginTrace("acbads_init");
                try {
                    // Returning here still ends the trace in finally, but a callback passed to an
                    // init call made after startup completed is never invoked.
                    if (initialized) {
                        return;
                    }
                    startTime = System.currentTimeMillis();
                    AppContext.init(application);
                    initConfigTraces(application);
                    // Made on the worker thread, so the completion callback and the pending-task
                    // flush run on that thread's looper.
                    final Handler mainHandler = new Handler();
                    final String traceInitAsync = AdTraceSession.beginTrace("acbads_init_async");
                    if (NetworkUtils3.isChinaRegion()) {
                        ConfigReader.resetCache();
                    }
                    ThreadManager.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed config load crashes the main thread in debug builds; in
                            // release builds it leaves initialized false, so queued tasks stay
                            // queued and the callback never fires.
                            if (!loadAdConfig(application)) {
                                if (AdLog.isDebug()) {
                                    throw new RuntimeException("GoldenEye Init AdConfig Error");
                                }
                            } else {
                                try {
                                    // Runs for Huawei-branded devices, or for non-Google brands
                                    // made by Huawei, on API levels above 17; the returned user
                                    // agent is discarded and any error is ignored.
                                    if ("Huawei".equalsIgnoreCase(Build.BRAND) ||
                                            (!"Google".equalsIgnoreCase(Build.BRAND) && "Huawei".equalsIgnoreCase(Build.MANUFACTURER))) {
                                        if(Build.VERSION.SDK_INT > 17){
                                            WebSettings.getDefaultUserAgent(application);
                                        }
                                    }
                                } catch (Throwable ignore) {
                                }

                                initSdk(application);

                                // Set only after initSdk, so requests keep being queued until the
                                // SDK and config stores have started.
                                initialized = true;

                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AdTraceSession.endTrace(traceInitAsync);
                                        if (callback != null) {
                                            callback.onComplete();
                                        }

                                        // Queued tasks run after the callback, in the order they
                                        // were added.
                                        AdsManager2.this.pendingTasks.executePendingTasks();
                                    }
                                });
                            }
                        }
                    });
                } finally {
                    AdTraceSession.endTrace(traceInit);
                }
            }
        });
    }

    public void setEventCallback(EventCallback callback) {
        eventCallback = callback;
    }

    public void removePendingLoad(AdLoader adPlacement) {
        pendingTasks.removePendingTask(adPlacement);
    }

    public void setAppInfo(String id, String info) {
        appId = id;
        extraInfo = info;
    }

    /**
     * Posted to the main thread, where adConfig is assigned; an update that arrives before the
     * config loads finds it null and is dropped.
     */
    public void updateAdConfig(final String region, final String country, final String network, final String advertisingId, final String region2) {
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (adConfig != null) {
                    adConfig.updateAdConfig(region, country, network, advertisingId, region2);
                }
            }
        });
    }

    public void setDataPrivacy(boolean muted) {
        try {
            AdClickEvent.setDefaultMuted(muted);
        } catch (Throwable ignore) {
            try {
                CrashReporter.getInstance().recordException(ignore);
            } catch (Throwable ignore2) {
            }
        }
    }

    /**
     * Returns false when the request was queued for replay after init; true means nothing was
     * queued and the caller should load itself.
     */
    public boolean addLoadTask(AdLoader adPlacement, int priority, AdLoader.LoadListener loadListener) {
        if (!initialized) {
            pendingTasks.addLoadTask(adPlacement, priority, loadListener);
            return false;
        }
        return true;
    }

    public boolean addPreloadTask(AdType adType, int priority, String placement) {
        if (!initialized) {
            pendingTasks.addPreloadTask(adType, priority, placement);
            return false;
        }
        return true;
    }

    public boolean isTestModeValue(String value) {
        return AdLog.isDebug() && TextUtils.equals(value, getTestMode());
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getDebugStatus() {
        return debugStatus;
    }

    /**
     * True only in debug mode with the test mode property set to one of the three fake or no-fill
     * values.
     */
    public boolean isAllFake() {
        return isTestModeIn("all_fake", "fake_when_no_fill", "all_no_fill");
    }

    public int getMaxCacheSize() {
        return maxCacheSize;
    }

    public Activity getCurrentActivity() {
        return ActivityTracker.getActivity();
    }

    /**
     * Reads app.trident.enabled from the config, falling back to gdprEnabled, which starts true.
     */
    public boolean isAppTridentEnabled() {
        return ConfigReader.getBoolean(gdprEnabled, new String[]{"app", "trident", "enabled"});
    }

}
