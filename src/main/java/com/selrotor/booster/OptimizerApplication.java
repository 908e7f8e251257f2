package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebView;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.talsaria.nativegamecenter.libnativegamecenter.GameListLayout;
import com.tormerio.device.clean.accessibility.task.SettingLaunchpad;
import com.tormerio.device.permanent.PermanentService;
import com.tormerio.device.permanent.foreground.ForegroundActivity;
import com.tormerio.device.permanent.process.PermanentProcessDaemon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * One instance per process. The main process (same name as the package) and the :work process each
 * get their own init path after the shared startup.
 */
public class OptimizerApplication extends AppContext2 {
    private static OptimizerApplication instance = null;
    private static String indicatorLockPath = null;
    private Activity currentActivity;
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    private Locale locale;
    private Timer keepAliveTimer;
    private Handler adHandler = null;
    private long keepAliveIntervalSeconds = 30;
    private static boolean isAdDelayOnWorkProcess = false;
    @SuppressLint("HandlerLeak")
    private Handler keepAliveHandler = null;

    private long preloadStartTime = -1;
    private long marketingCaseStartTime = -1;

    /**
     * Null until initEnvironment has run in this process.
     */
    public static OptimizerApplication getInstance() {
        return instance;
    }


    @Override
    public void onCreate()
    {
        long time_create = System.currentTimeMillis() ;
        GameListLayout.appContext = getApplicationContext();

        QueuedWorkCompat.flush(3);
        FirebaseApp.initializeApp(this);
        String sessionTag = AdTraceSession.beginTrace("trident_init");
        // The trace is closed in finally, so a throwing TridentSdk.init still ends it.
        try
        {
            TridentSdk.init(this);
        }
        finally
        {
            AdTraceSession.endTrace(sessionTag);
        }
        // Since API 28, two processes may not share one WebView data directory. The :work process
        // gets its own suffix, and this must happen before any WebView is created in the process.
        if (Build.VERSION.SDK_INT >= 28)
        {
            String processName = getProcessName();
            if (getProcessName().equals(getPackageName() + ":work"))
                WebView.setDataDirectorySuffix(processName);
        }
        setTheme(R.style.o);

        sessionTag = AdTraceSession.beginTrace("hsapplication_create");
        // super.onCreate is traced the same way and runs only after the WebView suffix is set.
        try
        {
            super.onCreate();
        }
        finally
        {
            AdTraceSession.endTrace(sessionTag);
        }

        initEnvironment();
        Logger3.info("OPTIMIZE_TAG",String.format("creating the process costs time:%d", System.currentTimeMillis()-time_create));
    }


    private void initEnvironment() {
        {
            String TOPIC_ID = "SPEED_A";

            String WEB_HOOK_URL = "https://hooks.slack.com/services/YOUR_WEBHOOK_PATH";

            AdsManager2.getInstance().setAppInfo(WEB_HOOK_URL, TOPIC_ID);
        }

        {
            AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
            AppsFlyerLib.getInstance().setDebugLog(true);
        }

        BoosterState.timestamp = System.currentTimeMillis();

        SdkSwitch.setEnabled(true);
        Logger3.info("OPTIMIZER_APPLICATION", "onCreate(): Process.myPid() = " + android.os.Process.myPid() + ", getProcessName() = " + getProcessName());

        instance = this;


        // register topic listeners
        preloadTopics();

        initAppExitTopic();


        if (Logger3.isDebug()) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects();
            if (Build.VERSION.SDK_INT >= 28) {
                builder.detectNonSdkApiUsage();
            }
            StrictMode.setVmPolicy(builder.penaltyLog().build());
        }

        SdkSwitch.setEnabled(true);

        Logger3.debug("OptimizerApplication", "Application.onCreate() getProcessName() = " + getProcessName());

        CrashGuard.installMainLooperGuard();
        // Processes other than the main one and :work get only the shared init around this branch.
        if (getProcessName().equalsIgnoreCase(getPackageName())) {
            initMainProcess();
        } else if (getProcessName().equals(getPackageName() + ":work")) {
            initWorkProcess();
        }

        initPermanentService();

          BoosterSdk.getInstance().init(this, new SdkInitCallback() {
              @Override
              public void onSuccess() {

              }
              @Override
              public void onFailure(int errorCode, String errorMessage) {

              }
          });

        // Everything below waits for consent: crash reporting, and the module and settings
        // registration for each process. That work is posted to the worker thread.
        GdprHelper.requireGdpr(new GdprHelper.AcceptCallback() {
            @Override
            public void onAccepted() {

                CommonWorkerHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Logger3.info("OPTIMIZE_TAG", "GDPRHelper.onAccepted");

                        BoosterSdk.getInstance().setPrivacyAccepted(true);

                        CrashHandlerConfig config = new CrashHandlerConfig.Builder(OptimizerApplication.this)
                        .setConfigs(new AnswersConfig(), new AnswersClient())
                        .setCallback(new CrashHandlerConfig.Callback() {
                            @Override
                            public void onSuccess(final CrashHandlerConfig config) {
                                // The reporter and uncaught handler are installed only after the
                                // crash config builds successfully. On failure neither is
                                // installed.
                                CommonWorkerHandler.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CrashReporter.init(System.getProperty("booster.crash.dsn", "http://YOUR_DSN_KEY@203.0.113.10/3"),
                                                new ReporterContext(OptimizerApplication.this));
                                        CrashGuard.installUncaughtHandler(config);
                                    }
                                });
                            }


                            @Override
                            public void onFailure(Exception error) {

                            }
                        })
                        .build();
                        CrashHandlerConfig.init(config);


                        // Same process split as in initEnvironment: case-insensitive match for the
                        // main process, exact match for :work.
                        if (AppContext2.getProcessName().equalsIgnoreCase(OptimizerApplication.this.getPackageName())) {
                            registerMainProcessModules();
                            registerSettingsItems();
                            BoosterFeatureController.getInstance().initialize(AppContext2.getAppContext());
                        } else if (AppContext2.getProcessName().equals(OptimizerApplication.this.getPackageName() + ":work")) {
                            registerWorkProcessModules();
                            BoosterFeatureController.getInstance().registerAutopilotObservers(AppContext2.getAppContext());
                            NotificationToggleManager.getInstance();
                        }
                    }
                });
            }
        });


        // The locale is recomputed at startup, whenever either language pref changes, and in
        // onConfigurationChanged.
        locale = LanguageUtils.applyLocale();
        InterProcessPreferences.registerObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                locale = LanguageUtils.applyLocale();
            }
        }, "optimizer_setting_language", "PREF_KEY_LANGUAGE_COUNTRY");


        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }


            @Override
            public void onActivityStarted(Activity activity) {
                // Holds the last started activity. It is not cleared on stop or destroy.
                currentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }


            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        startKeepAlive();
        registerBroadcastReceivers();
    }

    private void preloadTopics()
    {
        // The rest of preloadTopics is skipped when isProcessSafe returns false.
        if(!isProcessSafe()) return;

        {
            PreferenceStore.Listener listener = new PreferenceStore.Listener() {
                @Override
                public void onSave() {
                    // -1 means no start time was recorded or it was already used. Resetting the
                    // start to -1 means only the first save after a start reports a duration.
                    double timeCost = -1;
                    if(marketingCaseStartTime >= 0)
                    {
                        // Example: 2500 ms elapsed is stored as 2.5.
                        timeCost = (System.currentTimeMillis() - marketingCaseStartTime)/1000.0d;
                        marketingCaseStartTime = -1;
                    }
                    AutopilotManager.getInstance().createStore().logValue("ap_get_marketing_case", timeCost);
                }

                @Override
                public void onReset() {

                }
            };
            PreferenceStore setStore = AutopilotManager.getInstance().createSession("topic-73m4g3vkj");
            setStore.registerListener(listener);
        }

        final PreferenceStore store = AutopilotManager.getInstance().createSession("topic-1522744102485-128");
        PreferenceStore.Listener listener = new PreferenceStore.Listener() {
            @Override
            public void onSave() {
                // Each do/while(false) block acts as a scope that break can leave early.
                do {
                    double timeCost = -1;
                    // Unlike the marketing case, only a strictly positive start time counts here.
                    if(preloadStartTime > 0)
                    {
                        timeCost = (System.currentTimeMillis() - preloadStartTime)/1000.0d;
                        preloadStartTime = -1;
                    }
                    store.putDouble("preload_success", timeCost);
                }while(false);

                do {
                    {
                        AdLog.debug("App-Autopilot", "topic-1522744102485-128, preload finish, x_url : " + store.getFileSource("x_url"));
                    }

                    {
                        ConfigReader2 members = store.getRecord("x_members_all");
                        {
                            boolean mbool = members.getBoolean("m_bool", true);
                            AdLog.debug("App-Autopilot", "x_members_all.m_bool : " + mbool);
                        }
                        {
                            String menum = members.getString("m_enum","enum_default");
                            AdLog.debug("App-Autopilot", "x_members_all.m_enum : " + menum);
                        }
                        {
                            AdLog.debug("App-Autopilot", "x_members_all.m_img : " + members.getConfigObject("m_img"));
                        }
                        {
                            double num = members.getDouble("m_num", 0.0);
                            AdLog.debug("App-Autopilot", "x_members_all.m_num : " + num);
                        }
                        {
                            AdLog.debug("App-Autopilot", "x_members_all.m_pkg : " + members.getConfigObject("m_pkg"));
                        }
                        {
                            String text = members.getString("m_text","text_default");
                            AdLog.debug("App-Autopilot", "x_members_all.m_text : " + text);
                        }
                    }

                    store.getBoolean("receive_notify",true);
                    // When the checkable is not valid, break skips the removals and the topic loop
                    // below.
                    if (!store.getCheckable().isEnabled())
                    {
                        break;
                    }

                    store.remove("get_remote_config");

                    // Each topic session has exactly one key removed, chosen by its x_text. Values
                    // not listed remove nothing.
                    List<String> topicIds = Arrays.asList(new String[]{"topic-6zuy7s3b7", "topic-6zuyde278", "topic-6zuyemal9", "topic-6zuyf6wza"});
                    for (String topicId : topicIds) {
                        String x_text;
                        PreferenceStore topicStore = AutopilotManager.getInstance().createSession(topicId);
                        x_text = topicStore.getString("x_text", "default");
                        switch (x_text) {
                            case "default":
                                topicStore.remove("default_in");
                                break;
                            case "English_ab":
                            case "English_lan":
                                topicStore.remove("en_case");
                                break;
                            case "English_default":
                                topicStore.remove("en_default");
                                break;
                            case "English_default1":
                                topicStore.remove("en_default_lan");
                                break;
                            case "Portuguese_default":
                                topicStore.remove("pt_default");
                                break;
                            case "Vietnamese_default":
                                topicStore.remove("vt_default");
                                break;
                        }
                    }
                }while(false);
            }

            @Override
            public void onReset() {
                store.clear();
            }
        };
        store.registerListener(listener);

        final PreferenceStore urlStore = AutopilotManager.getInstance().createSession("topic-6xl58t7yp");
        urlStore.registerListener(new PreferenceStore.Listener() {
            @Override
            public void onSave() {
                AdLog.debug("App-Autopilot", "topic-6xl58t7yp, preload finish, x_url : " + urlStore.getFileSource("x_url"));
            }

            @Override
            public void onReset() {
                urlStore.getFileSource("x_url");
                urlStore.getBoolean("x_test",true);

            }
        });
    }


    private void initAppExitTopic()
    {
        final PreferenceStore store = AutopilotManager.getInstance().createSession("topic-75n2ebjhx");
        store.registerListener(new PreferenceStore.Listener() {
            @Override
            public void onSave() {
                store.remove("preload_success");
                store.getFileSource("x_url");
            }

            @Override
            public void onReset() {
                store.setEnabled(true);
            }
        });

        new SessionObserver(this, new SessionObserver.SessionListener() {
            @Override
            public void onSessionStart(int sessionID) {

            }

            @Override
            public void onSessionEnd(int sessionID) {
                // Takes at most one "app_exit" item. An empty list returns without doing anything.
                List<AdItem2> adItems = AutopilotManager.getInstance().createConfigStore().getAdItems("app_exit", 1);
                if(adItems.size() <= 0) return;
                AdItem2 item2 = adItems.get(0);
                item2.release();
            }
        }).register(null);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }


    private void initPermanentService() {
        ProcessUtils.logEvent(SettingLaunchpad.class.getName(), ForegroundActivity.class.getName());

        PermanentStarter.PermanentOptions.PermanentOptionsBuilder builder = new PermanentStarter.PermanentOptions.PermanentOptionsBuilder();
        PermanentStarter.start(this, builder.setWorker(true).setForeground(true).setDaemon(true).build(), new PermanentService.Callback() {

            @Override
            public void onServiceCreated() {

            }

            @Override
            public void onServiceDestroyed() {

            }

            @Override
            public Notification getForegroundNotification() {
                // With the notification toggle off this returns null instead of a notification.
                if (!AppSettingsPrefs.getNotificationToggleSwitch(AppContext2.getAppContext())) {
                    return null;
                }
                return NotificationToggleManager.getInstance().getNotification();
            }

            @Override
            public int getForegroundNotificationId() {
                return NotificationToggleManager.getInstance().getNotificationId();
            }
        });
    }

    /**
     * Logs keepalive_launch now. After half the interval a one-off runnable logs a ping and starts
     * a Timer that fires immediately and then every interval. With the default 30 s: launch now,
     * two pings at about 15 s (runnable, then the first timer tick), then one every 30 s.
     */
    private void startKeepAlive() {
        keepAliveHandler = new Handler(CommonWorkerHandler.getHandler().getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    AdLog.info("keepalive：" + keepAliveIntervalSeconds);
                    logKeepAliveEvent("keepalive_ping");
                }
            }
        };
        // Must be positive: Timer.schedule throws IllegalArgumentException for a period of zero or
        // less.
        keepAliveIntervalSeconds = RemoteConfig.get(30, new String[]{"Application", "KeepAlivePingIntervalSeconds"});
        logKeepAliveEvent("keepalive_launch");
        AdLog.info("keepalive：" + keepAliveIntervalSeconds);
        keepAliveHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                logKeepAliveEvent("keepalive_ping");
                keepAliveTimer = new Timer();
                // TimerTask runs on the Timer's own thread. Each tick is handed to
                // keepAliveHandler so the logging happens on the worker looper.
                keepAliveTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 0;
                        if (keepAliveHandler != null) {
                            keepAliveHandler.sendMessage(message);
                        }
                    }
                }, 0, keepAliveIntervalSeconds * 1000);
            }
        }, keepAliveIntervalSeconds * 500);
    }


    private void logKeepAliveEvent(String event) {
        Bundle params = new Bundle();
        params.putString("process", getProcessName());
        FirebaseAnalytics.getInstance(this).logEvent(event, params);
    }


    private void registerSystemDialogReceiver() {
        final RecentAppsController recentAppsController = new RecentAppsController(this);
        // Read once at registration, so a later remote change takes effect only after the process
        // restarts.
        final boolean onePixelEnabled = RemoteConfig.get(true, new String[]{"Application", "OnePixelKeepLive"});
        BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && TextUtils.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    if (onePixelEnabled && recentAppsController.isBuggyDevice()) {
                        recentAppsController.onIntentReceived(intent);
                    }
                    logSystemMenuClicked(intent);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Passing the worker handler runs onReceive on that looper rather than on the main thread.
        registerReceiver(mBroadcastReceiver, intentFilter, null, CommonWorkerHandler.getHandler());
    }

    private void logSystemMenuClicked(Intent intent) {
        Bundle params = new Bundle();
        params.putString("process", getProcessName());
        String reason = RecentAppsController.getCloseReason(intent);
        params.putString("reason", reason);
        FirebaseAnalytics.getInstance(this).logEvent("keepalive_sys_menu_clicked", params);
    }


    /**
     * One receiver is shared by five filters, each registered with the worker handler, so
     * onReceive runs off the main thread. Every matching broadcast logs one analytics event
     * carrying its action.
     */
    private void registerBroadcastReceivers() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    logBroadcastEvent(intent);
                }

            }
        };


        {
            Handler handler = CommonWorkerHandler.getHandler();
            registerReceiver(receiver, createEventReminderFilter(), null, handler);
            registerReceiver(receiver, createSystemStateFilter(), null, handler);
            registerReceiver(receiver, createMediaFilter(), null, handler);
            registerReceiver(receiver, createPackageFilter(), null, handler);
            registerReceiver(receiver, createSecretCodeFilter(), null, handler);
        }
    }




    private void logBroadcastEvent(Intent intent) {
        Bundle params = new Bundle();
        params.putString("process", getProcessName());
        String action = intent.getAction();
        params.putString("action", action);
        Logger3.info("OPTIMIZER_APPLICATION_broadcast", "action:" + action);
        FirebaseAnalytics.getInstance(this).logEvent("keepalive_broadcast", params);

    }

    /**
     * A filter with a data scheme matches only intents whose data uses that scheme. A filter
     * without one matches only intents with no data. For that reason the event-reminder, package,
     * media and secret-code actions sit in their own filters, apart from the data-less
     * system-state actions.
     */
    private IntentFilter createEventReminderFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.EVENT_REMINDER"); // event
        filter.addDataScheme("content"); // event
        return filter;
    }


    private IntentFilter createPackageFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);  // install
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED); // uninstall
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED); // package updated
        filter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED); // uninstall
        filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED); // uninstall
        filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED); // data
        filter.addDataScheme("package");
        return filter;
    }

    private IntentFilter createMediaFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED); // external storage
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED); // external storage
        filter.addDataScheme("file");
        return filter;
    }

    private IntentFilter createSecretCodeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SECRET_CODE");
        filter.addAction("android.telephony.action.SECRET_CODE");
        filter.addDataScheme("android_secret_code");
        return filter;
    }

    private IntentFilter createSystemStateFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        filter.addAction("android.app.action.NEXT_ALARM_CLOCK_CHANGED");
        filter.addAction("android.intent.action.TIME_SET");
        filter.addAction("android.intent.action.TIMEZONE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction("com.google.android.c2dm.permission.RECEIVE");
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // accessibility
        filter.addAction("android.accessibilityservice.AccessibilityService");
        // Accounts
        filter.addAction("android.accounts.AccountAuthenticator");

        filter.addAction("android.content.SyncAdapter");

        filter.addAction("android.intent.action.QUICKBOOT_POWERON");

        // Bluetooth
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        // WIFI
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");

        filter.addAction("android.net.wifi.STATE_CHANGE");

        filter.addAction("android.intent.action.BOOT_COMPLETED");

        filter.addAction("android.intent.action.WALLPAPER_CHANGED");

        filter.addAction("com.android.vending.INSTALL_REFERRER");

        filter.addAction("com.google.firebase.MESSAGING_EVENT");
        filter.addAction("com.google.firebase.INSTANCE_ID_EVENT");
        filter.addAction("com.google.android.gms.analytics.ANALYTICS_DISPATCH");

        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);


        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction(Intent.ACTION_POWER_CONNECTED);

        filter.addAction("android.service.notification.NotificationListenerService");

        return filter;
    }

    public Locale getLocale() {
        return locale;
    }

    private void initMainProcess() {
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is captured first and always called last, so the platform's
        // crash handling still runs. A failure in setIgnoreCrash is swallowed so it cannot stop
        // the chaining.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                try {
                    ModuleManager.getInstance().setIgnoreCrash(true);
                } catch (Exception ignored) {
                }


                defaultExceptionHandler.uncaughtException(t, e);
            }
        });
        SidebarNavigationHint.markNewUser();
        ExternalAdsUtils.markExternalAdsNewUser();

        SmartLockerUtils.resetUpgradeFlag();


        initAds(this);


        new SessionObserver(this, new SessionObserver.SessionListener() {
            @Override
            public void onSessionStart(final int sessionID) {
                // The session id is stored in cross-process prefs. The per-session reset and test
                // event run only when the id differs from the stored one, so a repeated start for
                // the same id does nothing.
                if (InterProcessPreferences.create(AppContext2.getAppContext(), "optimizer_session").getInt("PREF_KEY_SESSION_ID", -1) != sessionID) {
                    InterProcessPreferences sharedPreferencesSessionNumberRecorder = InterProcessPreferences.create(AppContext2.getAppContext(), "optimizer_session");
                    sharedPreferencesSessionNumberRecorder.putInt("PREF_KEY_SESSION_ID", sessionID);

                    MemoryBoostProvider.setMemoryRealCleanInCurrentSession(false);
                    MemoryBoostProvider.setMemoryCleanValidInCurrentSession(CleanExpireConfig.getInstance().isRecentlyCleaned());


                    // test log Event
                    {
                        TridentSdk sdk = new TridentSdk(OptimizerApplication.this);
                        JsonObject object = new JsonObject();
                        object.addProperty("test", "AppLogEvent");
                        sdk.logEvent("appSessionStart", object, "test");

                    }

                }
            }

            @Override
            public void onSessionEnd(int sessionID) {
                if (MemoryBoostProvider.isMemoryRealCleanInCurrentSession()) {
                    MemoryBoostProvider.setMemoryRealCleanInCurrentSession(false);
                    MemoryBoostProvider.setMemoryRealCleanSessionEndTime();
                }
            }
        }).register(null);


        RemoteConfig2.getInstance().refresh();
        TemperatureProvider.init();
        PermissionDialogHelper.getInstance();
        PermissionGuideManager.getInstance();
        AppNameProvider.init();

        NotificationCenterUpgradeTip.markTipShown();

        // Registered only while the hint has not been shown. The flag is checked again on receipt,
        // so at most one toast is shown even if several broadcasts arrive. The receiver stays
        // registered after that.
        boolean hasShowedToast = InterProcessPreferences.create(AppContext2.getAppContext(), "optimizer_guide").getBoolean("PREF_KEY_HAVE_SHOWED_USER_LEAVE_TOAST_HINT", false);
        if (!hasShowedToast) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            BroadcastReceiver interval = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String reason = intent.getStringExtra("reason");
                    if (!TextUtils.isEmpty(reason)) {
                        // Only a close-system-dialogs broadcast whose reason extra is "homekey"
                        // shows the hint. A missing or empty reason is ignored.
                        if (reason.equals("homekey")) {
                            if (!InterProcessPreferences.create(AppContext2.getAppContext(), "optimizer_guide").getBoolean("PREF_KEY_HAVE_SHOWED_USER_LEAVE_TOAST_HINT", false)) {
                                ToastUtils.showToast(AppContext2.getAppContext().getString(R.string.ot));
                                InterProcessPreferences.create(AppContext2.getAppContext(), "optimizer_guide").putBoolean("PREF_KEY_HAVE_SHOWED_USER_LEAVE_TOAST_HINT", true);
                            }
                        }
                    }
                }

            };
            registerReceiver(interval, filter);
        }
        IntentFilter migrationFilter = new IntentFilter();
        migrationFilter.addAction("hs.app.session.SESSION_START");
        migrationFilter.addAction("hs.app.session.SESSION_END");
        BroadcastReceiver migrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("hs.app.session.SESSION_START".equals(intent.getAction())) {
                    RemoteConfig2.getInstance().onSessionStart();
                    TrafficMonitor.getInstance().loadInstalledApps();
                    GameCenterDialogs.showDialog();
                    EventTracker.logEvent("App_Started");

                    // This receiver is registered without a handler, so it runs on the main
                    // thread, and this Handler posts to the main looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DeviceAnalytics.reportInBackground();
                        }
                    }, 10000);
                }
                else if("hs.app.session.SESSION_END".equals(intent.getAction()))
                {
                    try{
                        Glide.get(OptimizerApplication.this).clearMemory();
                    }catch (NoSuchMethodError e){
                        e.printStackTrace();
                    }
                }
            }
        };

        // Only senders holding the permission from SessionPermissions can deliver these session
        // broadcasts.
        registerReceiver(migrationReceiver, migrationFilter, SessionPermissions.getPermission(this), null);

        AutoUpdateReceiver.getInstance();
        DeviceAnalytics.recordInstallationDate();

        DonePageForecaster.getInstance();
        SmartDockStub.init();

        if (UserLevelTestSwitch.isEnabled()) {
            Handler mHandler = new Handler(CommonWorkerHandler.getHandler().getLooper());
            // Each delay posts one log of the remote UserLevel value. The largest delay, 1850 s,
            // is 1,850,000 ms, well within int range.
            for (final int delaySeconds : new int[]{20, 40, 50, 65, 95, 140, 380, 1850})
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Logger3.debug("Framework_Userlevel_Test_Special", "requestTime" + delaySeconds + "check-" + RemoteConfig.get("not_configured", new String[]{"UserLevel"}));
                            AnswersClient.getInstance().logEvent(new AnswersEvent("Framework_Userlevel_Test_Special").setAttribute("UserLevel" + delaySeconds + "_double_check", "-" + RemoteConfig.get("not_configured", new String[]{"UserLevel"})));
                        } catch (Exception e) {
                            Logger3.warn(String.format("error in Answers:%s", e.getMessage()));
                        }
                    }
                }, delaySeconds * 1000);
        }
        registerSystemDialogReceiver();

    }

    private void registerAppsFlyerReceiver() {
        IntentFilter migrationFilter = new IntentFilter();
        migrationFilter.addAction("hs.app.appsflyer.result");
        BroadcastReceiver migrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if ("hs.app.appsflyer.result".equals(intent.getAction())) {
                    EventLogger.logEvent("UserLevel", "Name", RemoteConfig.get("Unknown", new String[]{"Application", "UserLevel"}));

                    PublishDataProvider.PublishData publishData = PublishDataProvider.getPublishData(OptimizerApplication.this);
                    Logger3.info("onReceive event HS_APPSFLYER_RESULT, publish data = " + publishData);
                    if (publishData != null) {
                        PublishDataProvider.PublishData.OrganicType organicType = publishData.getOrganicType();
                        String afStatus;
                        switch (organicType) {
                            case NON_ORGANIC:
                                afStatus = "non-organic";
                                break;
                            case ORGANIC:
                                afStatus = "organic";
                                break;
                            default:
                                afStatus = "unknown";
                                break;
                        }

                        Map<String, String> params = new HashMap<>();
                        params.put("af_status", afStatus);
                        String mediaSource = publishData.getMediaSource();
                        // The "Organic" fallback is used only for the AdsManager2 init below;
                        // params gets media_source only when a value is present.
                        if (!TextUtils.isEmpty(mediaSource)) {
                            params.put("media_source", mediaSource);
                        } else {
                            mediaSource = "Organic";
                        }

                        String campaignId = publishData.getCampaignId();
                        if (!TextUtils.isEmpty(campaignId))
                            params.put("campaign_id", campaignId);

                        String campaign = publishData.getCampaign();
                        if (!TextUtils.isEmpty(campaign))
                            params.put("campaign", campaign);

                        final String agency = publishData.getAgency();
                        if (!TextUtils.isEmpty(agency))
                            params.put("agency", agency);

                        JSONObject extraJson = publishData.getExtraJson();
                        // Without extra JSON the channel is an empty string.
                        String channel = extraJson != null ? extraJson.optString("af_channel") : "";

                        final String finalMediaSource = mediaSource;
                        final String finalChannel = channel;
                        // The values are captured in finals because the listener may run later,
                        // once AppContext2 reports init with a session id.
                        AppContext2.addInitListener(new AppInitHooks.Listener() {
                            @Override
                            public void onInit(String sid) {
                                AdsManager2.getInstance().updateAdConfig(finalMediaSource, finalChannel, "", agency, sid);
                            }
                        });

                        EventTracker.logEvent("App_Media_Source", params);

                        InterProcessPreferences moduleOpenState = InterProcessPreferences.create(AppContext2.getAppContext(), "optimizer_module_open_state");
                        // Written only on the first result that has publish data; later results
                        // leave it unchanged.
                        if (!moduleOpenState.contains("PREF_KEY_HAS_RECORDED_MODULE_STATE")) {
                            moduleOpenState.putBoolean("PREF_KEY_HAS_RECORDED_MODULE_STATE", true);
                        }
                    }

                }

            }
        };
        registerReceiver(migrationReceiver, migrationFilter, SessionPermissions.getPermission(this), null);


    }

    /**
     * Called from both the main and the :work process init. Each call builds its own runnable and
     * replaces adHandler.
     */
    private void initAds(Application application) {
        final Application finalApplication = application;

        final Runnable initAdsRunnable = new Runnable() {
            @Override
            public void run() {
                Logger3.info("OPTIMIZE_TAG", "init the ad");
                // A choice made at an earlier start reaches the ad side too, not only a fresh one.
                if (GdprManager.getState() != GdprState.UNKNOWN) {
                    AdsManager2.getInstance().updateGdprState(GdprHelper.isGdprRequired() ? 4 : 6, GdprManager.getState() == GdprState.ACCEPTED ? 1 : 2);
                }
                BoosterFeatureController.getInstance().initialize(finalApplication);
                AdManager2.getInstance().preloadPlacements(new String[]{PlacementNameResolver.resolvePlacementName("NewAppLockExpress", "NewAppLockExpress")});
                NativeAdManager2.getInstance().loadAds(PlacementNameResolver.resolvePlacementName("NewAppLockNative", "NewAppLockNative"), "FreezeFast");
                InterstitialAdManager.getInstance().preloadPlacements(new String[]{"GameCenterInterstitial"});
                RewardedVideoManager.getInstance().preloadPlacements(new String[]{PlacementNameResolver.resolvePlacementName("GameCenterRewardedAds", "GameCenterRewardedAds")});
                AdsManager2.getInstance().setDataPrivacy(true);

                AdsManager2.getInstance().setEventCallback(new AdsManager2.EventCallback() {
                    @Override
                    public void onEvent(String name, Bundle params) {
                        AdLog.debug("flurryModify_firebase", "OptimizerApplication <logFirebaseEvent> " + name + "========>" + params.toString());
                        FirebaseAnalytics.getInstance(OptimizerApplication.this).logEvent(name,params);
                    }
                });

                // The attribution-result receiver is registered only inside ad init. A result
                // broadcast sent before ads start is not received.
                registerAppsFlyerReceiver();


            }
        };


        // delays ad initialisation while this process keeps the CPU busy, for at most 20 seconds
        adHandler = new Handler(CommonWorkerHandler.getHandler().getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        long current_time = System.currentTimeMillis();
                        long cpu_total_time_old = getAppCpuTime();
                        try {
                            // This sleep blocks the CommonWorkerHandler looper for a full second
                            // on every pass. Anything else posted to that looper waits behind it.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        long cpu_total_time_new = getAppCpuTime();
                        long current_time_new = System.currentTimeMillis();
                        // Long arithmetic first, then widened to float, so the rate is truncated
                        // to a whole percent. The factor 10 treats one clock tick as 10 ms,
                        // turning ticks into CPU milliseconds; times 100 over the wall-clock
                        // milliseconds gives a percentage. Example: 30 ticks over 1000 ms gives 30
                        // * 10 * 100 / 1000 = 30.
                        float currentProcessCpuRate = (cpu_total_time_new - cpu_total_time_old) * 10L * 100L / (current_time_new - current_time);
                        String split_value;
                        if (msg.obj == null) {
                            split_value = "";
                        } else {
                            split_value = msg.obj.toString().trim();
                        }
                        long mCheckUntil;
                        // The first message is sent with no obj, so it fixes the deadline at 20 s
                        // from now. Every re-posted message carries that same deadline as a Long
                        // in obj, read back here via toString. The total wait therefore stays
                        // bounded no matter how many passes run.
                        if (split_value == "") {
                            mCheckUntil = current_time_new + 20000L;
                        } else {
                            mCheckUntil = Long.parseLong(split_value);
                        }

                        Logger3.info("OPTIMIZE_TAG", String.format("currentProcessCpuRate:%f,split_value:%s", currentProcessCpuRate, split_value));
                        // Keep waiting only while the deadline has not passed and this process
                        // used more than 20% CPU in the last sample. Otherwise ads start now, even
                        // if the CPU is still busy.
                        if (current_time_new < mCheckUntil && currentProcessCpuRate > 20.0F) {
                            Message message = adHandler.obtainMessage(1, mCheckUntil);
                            // Together with the one-second sample, this gives roughly one check
                            // every 2 s until the deadline.
                            adHandler.sendMessageAtTime(message, SystemClock.uptimeMillis() + 1000L);
                        } else {
                            initAdsRunnable.run();
                            Logger3.info("OPTIMIZE_TAG", "initAdHandler");
                        }
                    }
                }
                return false;
            }
        });




        adHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isInteractive = HandlerUtils.isScreenOn();
                Logger3.info("OPTIMIZE_TAG", String.format("mIsAdInitDelay:%s,isScreenOn:%s", Boolean.toString(isAdDelayOnWorkProcess), Boolean.toString(isInteractive)));
                // Ads start at once only when the screen is on and this process was not flagged at
                // attach time. Every other case goes through the CPU-sampling loop in message 1.
                if (!isAdDelayOnWorkProcess && isInteractive) {
                    initAdsRunnable.run();
                } else {
                    adHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Reads only the first line of this process's stat file. Returns null when the file cannot be
     * read.
     */
    private static String[] readProcessStat() {
        String[] procStatusStr = null;
        try {
            int id = android.os.Process.myPid();

            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + id + "/stat")), 1000);

            String line = reader.readLine();
            reader.close();

            procStatusStr = line.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
            Logger3.error("OPTIMIZE_TAG", String.format("error in getProcessCpuInfo:%s", ex.getMessage()));
        }

        return procStatusStr;
    }

    // utime + stime + cutime + cstime of this process, in clock ticks
    private static long getAppCpuTime() {
        String[] cpuInfo = readProcessStat();
        long appCpuTime = -1;
        try {
            // Indices 13 to 16 of the space-split stat line are utime, stime, cutime and cstime,
            // in clock ticks. Any read or parse failure, including a null array from
            // readProcessStat, is caught and leaves -1.
            appCpuTime = Long.parseLong(cpuInfo[13]) + Long.parseLong(cpuInfo[14]) + Long.parseLong(cpuInfo[15]) + Long.parseLong(cpuInfo[16]);
        } catch (Exception e) {
            e.printStackTrace();
            Logger3.error("OPTIMIZE_TAG", String.format("error in getAppCpuTime:%s", e.getMessage()));
        }
        return appCpuTime;
    }


    private void initWorkProcess() {
        TemperatureProvider.init();
        AppNameProvider.init();
        DeviceStateTracker.init();
        AppLockController.getInstance();
        GameBoostController.getInstance();
        BatteryMonitor.init();
        ChargingReportManager.getInstance();
        NotificationBannerManager.init();
        NotificationCenterManager.initialize();
        AppActionMonitor.getInstance();
        DeviceEventMonitor.init();
        PlacementRegistry.getInstance();
        RecentAppSettings.setRecentAppLimit(3);
        WebProtectionManager.getInstance();
        SmartDockManager.getInstance();
        SmartDockNotification.getInstance();
        initAds(this);
        if (ControlCenterConfig.isControlCenterEnabled()) {
            ControlCenterController.getInstance();
        }

        GoogleAccountHelper.init();

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Sticky broadcasts replay their last value when registered. That replay is
                // skipped, so only later connections are counted.
                if (!isInitialStickyBroadcast()) {
                    NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        EventTracker.logEvent("WiFiSwitched");
                    }
                }
            }
        }, new IntentFilter("android.net.wifi.STATE_CHANGE"));

        final InterProcessPreferences flurryPrefs = InterProcessPreferences.create(AppContext2.getAppContext(), "optimizer_notification_flurry");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // One low-priority thread per session end. The event is logged at most once per
                // day: the stored time starts at 0, which is never today, so the first qualifying
                // session logs.
                Thread flurry = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TimeUtils.isToday(flurryPrefs.getLong("PREF_KEY_LAST_FLURRY_TIME", 0L)) && NotificationListenerChecker.isNotificationListenerEnabled(AppContext2.getAppContext())) {
                            EventTracker.logEvent("NotificationAuthority_Enabled", "NotificationOrganizer_Off", String.valueOf(((!OrganizerPrefs.isEnabled()))));
                            flurryPrefs.putLong("PREF_KEY_LAST_FLURRY_TIME", System.currentTimeMillis());
                        }
                    }

                });
                flurry.setPriority(Thread.MIN_PRIORITY);
                flurry.start();
            }
        }, new IntentFilter("hs.app.session.SESSION_END"));

        new ClipboardMonitor().startMonitoring();
        StealDataNotifier.init();

        SafeBoxNotificationManager.getInstance();

        // Applies the current setting once at startup. The observer below fires only on later
        // changes.
        if(SecurityPrefs.getHugeVirusEngine(AppContext2.getAppContext()))
        {
            SdCardMonitor.getInstance().startMonitoring();
        }

        // Starts or stops SD card monitoring to follow every change of the setting after startup.
        SecurityPrefs.registerHugeVirusEngineObserver(new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                if (SecurityPrefs.getHugeVirusEngine(AppContext2.getAppContext())) {
                    SdCardMonitor.getInstance().startMonitoring();
                } else {
                    SdCardMonitor.getInstance().stopMonitoring();
                }
            }
        });
    }

    /**
     * The native library and the daemon lock are handled before super.attachBaseContext, so the
     * lock state is known before the rest of startup.
     */
    @Override
    protected void attachBaseContext(Context base) {

        loadProcessDaemon(base);

        // Stamped at the earliest hook, so the duration reported by the marketing-case listener
        // counts from process attach.
        marketingCaseStartTime = System.currentTimeMillis();

        super.attachBaseContext(base);
        ContextInitializer.install(this);
    }

    /**
     * Only the main process and :work load the native library. The main process tries to take the
     * indicator lock; :work only checks whether that lock is held. Any Throwable, including a
     * failed library load, is logged and startup continues.
     */
    private void loadProcessDaemon(Context base) {
        if (getProcessName().equals(base.getPackageName()) || getProcessName().equals(base.getPackageName() + ":work")) {
            try {
                System.loadLibrary("ProcessDaemon");
                if (getProcessName().equals(base.getPackageName())) {
                    Logger3.info("OPTIMIZE_TAG", String.format("lock sucess?:%s", Boolean.toString(acquireDaemonLock(base))));
                } else {
                    // Set only in the :work process. It is true when the lock-file check reports
                    // the main process as not alive, and initAds reads it to choose the delayed
                    // path. If the library fails to load, it stays false.
                    isAdDelayOnWorkProcess = !isMainProcessAlive(base);
                }
            } catch (Throwable t) {
                Logger3.info("OPTIMIZE_TAG", "error in System.loadLibrary");
                t.printStackTrace();
            }
            Logger3.info("OPTIMIZE_TAG", String.format("isAdDelayOnWorkProcess:%s", Boolean.toString(isAdDelayOnWorkProcess)));
        }
    }


    /**
     * Computed once per process and cached in a static field. The lock and the alive check
     * therefore always use the same file path.
     */
    private static String getIndicatorLockPath(Context context) {
        if (indicatorLockPath == null) {
            long startTimeStamp = System.currentTimeMillis();
            File daemonIndicatorDir = context.getDir("speed_lock_indicators", Context.MODE_PRIVATE);
            Logger3.info("OPTIMIZE_TAG", "Creating the Persist File cost time :" + (System.currentTimeMillis() - startTimeStamp));
            indicatorLockPath = new File(daemonIndicatorDir, "speed_daemon_indicator_lock").getAbsolutePath();
        }
        return indicatorLockPath;
    }


    /**
     * Calls the non-public static createAndLockFile through reflection. Returns false on any
     * exception or a null result; the result is parsed from its string form.
     */
    public static boolean acquireDaemonLock(Context context) {
        boolean success = false;
        long startTimeStamp = System.currentTimeMillis();

        try {
            Method method = PermanentProcessDaemon.class.getDeclaredMethod("createAndLockFile", String.class);
            method.setAccessible(true);
            Object result = method.invoke(null, getIndicatorLockPath(context));
            if (result != null) {
                success = Boolean.parseBoolean(result.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger3.error("OPTIMIZE_TAG", "error in startWatchingFile");
        }
        Logger3.info("OPTIMIZE_TAG", "startWatchingFile operation costs time:" + (System.currentTimeMillis() - startTimeStamp));

        return success;
    }

    /**
     * Checks if the permanent daemon is running.
     *
     * @param context used to get lock indicator file
     * @return true if alive, false if dead or an exception occurred.
     */
    public static boolean isMainProcessAlive(Context context) {
        boolean alive = false;
        try {
            long timeStamp = System.currentTimeMillis();
            Method method = PermanentProcessDaemon.class.getDeclaredMethod("checkIfPermanentProcessAlive", String.class);
            method.setAccessible(true);
            Object result = method.invoke(null, getIndicatorLockPath(context));
            Logger3.info("OPTIMIZE_TAG", "checkMainProcessAlive operation costs time:" + (System.currentTimeMillis() - timeStamp) + String.format(":%s", result.toString()));
            if (result != null) {
                alive = Boolean.parseBoolean(result.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger3.error("OPTIMIZE_TAG", "Fail to check if permanent process alive:" + e.getMessage());
        }
        return alive;
    }

    @Override
    public String getConfigFileName() {
        return "config-r.ya";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        locale = LanguageUtils.applyLocale();
    }



    private void registerSettingsItems()
    {
        // The provider builds a new list of items on every call.
        ItemRepository.getInstance().setProvider(new ItemRepository.Provider()
        {
            @Override
            public List<SettingsItem> getItems()
            {
                List<SettingsItem> items = new ArrayList<>();

                SettingsItem item = new SettingsItem(R.string.aan);
                item.addFactory(new ControlCenterItemBinder());
                items.add(item);



                // The app language is a general setting, not a privacy one.
                item = new SettingsItem(R.string.aam);
                item.addFactory(new SettingsEntryCard());
                item.addFactory(new ActivityLinkItem(R.string.settings_reminders, NotificationSettingsActivity2.class));
                items.add(item);

                item = new SettingsItem(R.string.abl);
                item.addFactory(new AppLockSettingItem());
                item.addFactory(new NotificationOrganizerDelegate());
                items.add(item);

                item = new SettingsItem(R.string.ac3);
                item.addFactory(new ScanActionItem());
                item.addFactory(new WebProtectionCard());
                item.addFactory(new SwitchItem());
                item.addFactory(new BoostToggleItem());
                item.addFactory(new ActivityLinkItem(R.string.a84, IgnoreListActivity.class));
                item.addFactory(new PermissionToggleItem());
                item.addFactory(new SecurityReportItem());
                items.add(item);




                item = new SettingsItem(R.string.i_);
                item.addFactory(new SettingsShortcutItem());
                item.addFactory(new AppInstallSettingItem());
                item.addFactory(new AppUninstalledSettingItem());
                items.add(item);

                item = new SettingsItem(R.string.aa8);
                item.addFactory(new PromoCardProvider());
                items.add(item);

                item = new SettingsItem(R.string.aa5);
                item.addFactory(new BatteryCardFactory());
                items.add(item);


                item = new SettingsItem(R.string.acz, false);
                item.addFactory(new PromotionDelegate());
                item.addFactory(new SmartLockToggleDelegate());
                item.addFactory(new RecommendToggleDelegate());
                items.add(item);



                item = new SettingsItem(R.string.acv);
                item.addFactory(new PopupSettingItem());
                item.addFactory(new NotificationBarSettingItem());
                items.add(item);

                item = new SettingsItem(R.string.aaj, false);
                item.addFactory(new RecyclerCardProvider());
                items.add(item);

                item = new SettingsItem(R.string.aal);
                item.addFactory(new AppHeaderCard());
                item.addFactory(new LibmaxHeaderCard());
                item.addFactory(new LibmaxVersionCard());
                items.add(item);

                return items;
            }
        });
    }




    /**
     * The same instances (notificationCenterContent, batteryContentFactory, the dialog contents
     * and others) are added to several placements. Any state they hold is shared between those
     * placements.
     */
    private void registerMainProcessModules() {

        NotificationOrganizerContentCreator organizer = new NotificationOrganizerContentCreator();



        CpuContentRule activate = new CpuContentRule();
        AccessibilityContentCreator accessibilityCreator = new AccessibilityContentCreator();

        new UsageAccessContentCreator();
        ClipboardFeature clipboardFeature = new ClipboardFeature();
        BrowsingHistoryFeature browsingHistoryFeature = new BrowsingHistoryFeature();
        SecurityTitleProvider secProvider = new SecurityTitleProvider();
        ClipboardContentFactory clipboard = new ClipboardContentFactory();

        BoostPromoteContent boostPromoteContent = new BoostPromoteContent();
        CpuPromoteContent cpuPromoteContent = new CpuPromoteContent();
        OrganizerPromoteContent organizerPromoteContent = new OrganizerPromoteContent();


        ChargingReportEntry chargingReportEntry = new ChargingReportEntry();


        NotificationCenterContent notificationCenterContent = new NotificationCenterContent();
        BatteryContentFactory batteryContentFactory = new BatteryContentFactory();
        AccessibilityDialogContent accessibilityDialogContent = new AccessibilityDialogContent();
        UsageAccessDialogContent usageAccessDialogContent = new UsageAccessDialogContent();


        SecurityPromoteDelegate securityPromoteDelegate = new SecurityPromoteDelegate();

        RuleRegistry.getInstance().addRule(activate);
        RuleRegistry.getInstance().addRule(new BatteryRule());

        RuleRegistry.getInstance().addRule(new MemoryTabInfo());


        RuleRegistry.getInstance().addRule(organizer);
        RuleRegistry.getInstance().addRule(new CleanContentRule());
        RuleRegistry.getInstance().addRule(clipboard);

        RuleRegistry.getInstance().addRule(clipboardFeature);
        RuleRegistry.getInstance().addRule(browsingHistoryFeature);
        RuleRegistry.getInstance().addRule(secProvider);

        RuleRegistry.getInstance().addRule(new DataRule());
        RuleRegistry.getInstance().addRule(new DataRule2());


        AppLaunchPlacement.getInstance().addContent(chargingReportEntry);
        AppLaunchPlacement.getInstance().addContent(notificationCenterContent);
        AppLaunchPlacement.getInstance().addContent(batteryContentFactory);
        AppLaunchPlacement.getInstance().addContent(accessibilityDialogContent);
        AppLaunchPlacement.getInstance().addContent(usageAccessDialogContent);
        AppLaunchPlacement.getInstance().addContent(securityPromoteDelegate);
        AppLaunchPlacement.getInstance().addContent(new SafeBoxLauncher());
        AppLaunchPlacement.getInstance().addContent(new NotificationCenterUpgradeTip());

        DoneBackMainPlacement.getInstance().addContent(notificationCenterContent);

        DoneBackMainPlacement.getInstance().addContent(batteryContentFactory);
        DoneBackMainPlacement.getInstance().addContent(accessibilityDialogContent);
        DoneBackMainPlacement.getInstance().addContent(usageAccessDialogContent);
        DoneBackMainPlacement.getInstance().addContent(securityPromoteDelegate);

        DoneBackMainPlacement.getInstance().addContent(new SecurityRateAlertRule());
        DoneBackMainPlacement.getInstance().addContent(new BoostRateAlertRule());
        DoneBackMainPlacement.getInstance().addContent(new CpuRateAlertChecker());
        DoneBackMainPlacement.getInstance().addContent(new BatteryRateAlertPlacement());
        DoneBackMainPlacement.getInstance().addContent(new CleanContentRule2());

        AdDisplayManager.getInstance().addContent(new SecurityRateAlertFallback());
        AdDisplayManager.getInstance().addContent(new BoostRateAlertDisplay());
        AdDisplayManager.getInstance().addContent(new CpuRateAlert());
        AdDisplayManager.getInstance().addContent(new BatteryRateAlertV2Placement());
        AdDisplayManager.getInstance().addContent(new CleanRateAlert());


        MainBackLauncherPlacement.getInstance().addContent(boostPromoteContent);

        MainBackLauncherPlacement.getInstance().addContent(cpuPromoteContent);
        MainBackLauncherPlacement.getInstance().addContent(organizerPromoteContent);
        MainBackLauncherPlacement.getInstance().addContent(notificationCenterContent);
        MainBackLauncherPlacement.getInstance().addContent(batteryContentFactory);
        MainBackLauncherPlacement.getInstance().addContent(accessibilityDialogContent);
        MainBackLauncherPlacement.getInstance().addContent(usageAccessDialogContent);
        MainBackLauncherPlacement.getInstance().addContent(new InternalSecurityContent());

        ContentRegistry.getInstance().addContent(organizer);

        ContentRegistry.getInstance().addContent(accessibilityCreator);
        DonePagePlacement.getInstance().addContent(organizer);

        DonePagePlacement.getInstance().addContent(new DonePageStructure());
        DonePagePlacement.getInstance().addContent(new DonePageCardTwo());
        DonePagePlacement.getInstance().addContent(new SafeBoxResultLauncherProvider());

        SafeBoxContentRegistry.getInstance().addContent(new AppLockIssue());
        SafeBoxContentRegistry.getInstance().addContent(new PrivacyIssueProvider(PrivacyIssueCard.REAL_TIME_PROTECTION));
        SafeBoxContentRegistry.getInstance().addContent(new PrivacyIssueProvider(PrivacyIssueCard.BROWSING_HISTORY));
        SafeBoxContentRegistry.getInstance().addContent(new PrivacyIssueProvider(PrivacyIssueCard.CLIPBOARD));
        SafeBoxContentRegistry.getInstance().addContent(new AppLockSafeCardProvider());

        DonePageListManager.getInstance().registerProducer(new BatteryItemFactory());
        DonePageListManager.getInstance().registerProducer(new BatteryItemFactory2());
        DonePageListManager.getInstance().registerProducer(new CpuCoolerCardFactory());
        DonePageListManager.getInstance().registerProducer(new DataMonitorCardFactory());
        DonePageListManager.getInstance().registerProducer(new NativeAdItemFactory());
        DonePageListManager.getInstance().registerProducer(new DonePageItemFactory());
        DonePageListManager.getInstance().registerProducer(new DonePageItemFactory2());
        DonePageListManager.getInstance().registerProducer(new DonePageItemFactory3());
        DonePageListManager.getInstance().registerProducer(new DonePageItemFactory4());
        DonePageListManager.getInstance().registerProducer(new MemoryBoostCardFactory());
        DonePageListManager.getInstance().registerProducer(new OrganizerCardFactory());
        DonePageListManager.getInstance().registerProducer(new OrganizerDetailCardFactory());
        DonePageListManager.getInstance().registerProducer(new SecurityCardProvider());
        DonePageListManager.getInstance().registerProducer(new AppLockCardFactory());
        DonePageListManager.getInstance().registerProducer(new SafeBoxCardFactory());

    }


    /**
     * Here organizer, activate and the accessibility and usage creators are shared across the
     * service, residual-junk and card registries.
     */
    private void registerWorkProcessModules() {
        NotificationOrganizerContentCreator organizer = new NotificationOrganizerContentCreator();
        AccessibilityContentCreator accessibilityCreator = new AccessibilityContentCreator();
        UsageAccessContentCreator usageCreator = new UsageAccessContentCreator();
        CpuContentRule activate = new CpuContentRule();
        ServiceContentRegistry.getInstance().addContent(activate);
        ServiceContentRegistry.getInstance().addContent(organizer);
        ServiceContentRegistry.getInstance().addContent(accessibilityCreator);
        ServiceContentRegistry.getInstance().addContent(usageCreator);
        ResidualJunkPlacement.getInstance().addContent(organizer);
        ResidualJunkPlacement.getInstance().addContent(activate);
        ResidualJunkPlacement.getInstance().addContent(accessibilityCreator);
        ResidualJunkPlacement.getInstance().addContent(usageCreator);
        CardRegistry.getInstance().addContent(organizer);
        CardRegistry.getInstance().addContent(accessibilityCreator);
        CardRegistry.getInstance().addContent(new MemoryContentCreator());
        CardRegistry.getInstance().addContent(new ClipboardContentFactory());

        UserPresentPlacement.getInstance().addContent(new UserPresentChargingReport());
        UserPresentPlacement.getInstance().addContent(new UserPresentNotificationOrganizerBlock());
        UserPresentPlacement.getInstance().addContent(new BrowsingHistoryContent());
        UserPresentPlacement.getInstance().addContent(new ExternalSpecificJunkFoundContent());
        UserPresentPlacement.getInstance().addContent(new NotificationOrganizerSpecificPeriodContent());

        UserPresentPlacement.getInstance().addContent(new SmartDockExternalContent());
        UserPresentPlacement.getInstance().addContent(new SafeBoxUserPresentHandler());

        DelayedPlacementManager.getInstance().addContent(new ExternalJunkFoundContent());
        DelayedPlacementManager.getInstance().addContent(new ExternalSpecificJunkFoundContent());
        DelayedPlacementManager.getInstance().addContent(new ExternalBoostContent());
        DelayedPlacementManager.getInstance().addContent(new ExternalMemoryContent());

        PlacementRegistry.getInstance().addContent(new ExternalSpecificJunkFoundContent());
        PlacementRegistry.getInstance().addContent(new BrowsingHistoryContent());
        PlacementRegistry.getInstance().addContent(new SafeBoxBackLaunchChecker());

        DelayedPlacementManager.getInstance().addContent(new SecurityExternalContent());
        DelayedPlacementManager.getInstance().addContent(new ExternalClipboardContent());
        DelayedPlacementManager.getInstance().addContent(new CpuExternalContent());
        DelayedPlacementManager.getInstance().addContent(new ExternalPromotionContent());
        DelayedPlacementManager.getInstance().addContent(new BrowsingHistoryContent());
        DelayedPlacementManager.getInstance().addContent(new BatteryOverConsumedContent());


        AppInstallationPlacement.getInstance().addContent(new AppSecurityInspector());
        AppInstallationPlacement.getInstance().addContent(new AppInstallPlacementItem());
        AppInstallationPlacement.getInstance().addContent(new GameBoostNotifier());
        AppInstallationPlacement.getInstance().addContent(new AppInstallContent());
        AppInstallationPlacement.getInstance().addContent(new SecurityReportFeature());


        AppUninstallationPlacement.getInstance().addContent(new ResidualJunkContent());

        WifiConnectionPlacement.getInstance().registerContent(new WifiBoostExternalContent());
        WifiConnectionPlacement.getInstance().registerContent(new WifiSpeedTestExternalContent());

        PopupContentRegistry.getInstance().addContent(new PopupBlockContent());
        PopupContentRegistry.getInstance().addContent(new PopupRecentContent());

        BatteryEventDispatcher.getInstance().addContent(new BatteryEventContent());
        ChargingContentRegistry.getInstance().addContent(new UserPresentChargingReport());

    }

}
