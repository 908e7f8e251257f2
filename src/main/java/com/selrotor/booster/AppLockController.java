/*
 * Locks chosen apps by handing a lock screen to LockProcessor when a locked app comes to the top
 * or when the user gets past the keyguard. turnOnAppLock posts work to the main looper that
 * registers a screen-state receiver, a language-preference observer and a top-app listener, and
 * turnOffAppLock undoes that work. Both lock paths run a chain of exemption checks before calling
 * performToLockApp. Relock exemptions are kept in the "optimizer_app_lock_work" inter-process
 * preferences: in lockMode 2 one package stays unlocked until another app reaches the top, and in
 * lockMode 1 a semicolon-joined list stays unlocked until screen off. The singleton's constructor
 * turns locking on at once when it is enabled, at least one app is locked and usage access is
 * present, and the class also reports timing buckets to analytics.
 */
package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.database.ContentObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppLockController {
    /**
     * Set for five minutes by setSuppressPrompt; while it is true, a usage-access grant also opens
     * AppLockActivity.
     */
    private AtomicBoolean suppressPrompt = new AtomicBoolean();
    /**
     * Set before the main-looper work is posted, so isInited can return true before the receiver
     * and listeners are actually registered.
     */
    private AtomicBoolean initialized = new AtomicBoolean();
    private AtomicBoolean trackingEnabled = new AtomicBoolean();
    /**
     * While true, onTopAppChanged returns at once without updating lastTopPackageName, so the
     * first change after clearing it is compared against the package seen before it was set.
     */
    private boolean ignoreTopChange;
    public boolean userPresent;
    // 1: do not relock before screen off, 2: do not relock before the app is closed
    private int lockMode;
    /**
     * Repeated reports of the same top package are dropped here, before they reach LockProcessor.
     */
    private String lastTopPackageName;
    /**
     * Consumed by whichever lock path first meets this package and then reset to "", so it skips
     * exactly one lock.
     */
    private String onceIgnoredPackageName;
    public LockStateListener callback;
    /**
     * Packages exempt from locking until removeIgnoredPackage is called; turnOffAppLock empties
     * the set.
     */
    private Set<String> ignoredPackages = new HashSet<>();
    /**
     * Maps a package to the dominant colour of its icon, with 0 meaning no bitmap icon was found;
     * it is filled both by the preload thread and by the lock paths.
     */
    private Map<String, Integer> iconColorCache = new ConcurrentHashMap<>();
    private Toast unlockToast;
    /**
     * Per-package cap on how often the lockMode 1 hint toast appears; turnOnAppLock loads it from
     * remote config with a default of 3.
     */
    private int unlockToastAmount;
    /**
     * Replaced from remote config on each turn-on; while a call is not idle, apps in this list are
     * not locked.
     */
    private List<String> avoidLockWhileCallPackages = new ArrayList<>();
    /**
     * Holds each package's last unlock time, added only in lockMode 2 while the relock hint has
     * not yet been shown; maybeShowRelockHint compares against it.
     */
    private Map<String, Long> lastLockTimes = new ConcurrentHashMap<>();
    /**
     * Captured at SCREEN_ON and consumed at USER_PRESENT, so the lock goes to the app that was on
     * top when the screen lit.
     */
    private String screenOnTopPackageName;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A ContentObserver built with a null Handler gets onChange on the thread that delivers the
     * notification, not on the main thread.
     */
    private ContentObserver settingsObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            LockProcessor.getInstance().updateOnLanguageChanged();
        }
    };

    private AppLockController() {
        Logger3.log("LockLog.AppLockController", "AppLockController()");
        // onUnlockSuccess records a relock exemption for the unlocked package, may show
        // ProtectedAppActivity, and in lockMode 2 notes the unlock time for the relock hint.
        LockProcessor.getInstance().setListener(new LockProcessor.LockListener() {
            @Override
            public void onUnlockSuccess(String packageName) {
                if (!TextUtils.isEmpty(packageName)) {
                    recordLockedPackage(packageName);
                    if (LockSettings.shouldShowProtectedActivity()) {
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an
                        // application context, not from an activity.
                        AppContext2.getContext().startActivity(new Intent(AppContext2.getContext(), ProtectedAppActivity.class).putExtra("INTENT_EXTRA_KEY_PROTECTED_APP_PACKAGE_NAME", packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    // Times are stored only until the hint flag is set; after that,
                    // maybeShowRelockHint has nothing to compare against.
                    if (lockMode == 2) {
                        if (!InterProcessPreferences.create(AppContext2.getContext(), "optimizer_app_lock").getBoolean("PREF_KEY_HAVE_POP_HINT_CHANGE_RELOCK_TYPE_TO_SCREEN_OFF_DIALOG", false)) {
                            lastLockTimes.put(packageName, System.currentTimeMillis());
                        }
                    }
                }
            }

            @Override
            public void onShouldHide() {
            }
        });
        // The listener is added before the permission check, so a later grant can still turn
        // locking on through usageAccessListener.
        if (LockSettings.isAppLockEnabled()) {
            if (LockSettings.getLockedAppCount() >= 1) {
                Logger3.log("LockLog.AppLockController", "AppLockController() The AppLock Feature is Active");
                monitorUsageAccessPermission();
                if (!PermissionHelper.isUsageAccessMissing()) {
                    Logger3.log("LockLog.AppLockController", "AppLockController() It have UsageAccess Permission");
                    turnOnAppLock();
                }
            }
        }
        AppLockThemeManager2.getInstance();
    }

    /**
     * A grant marks the lock active, turns it on and trusts com.android.settings for 10 seconds; a
     * revoke turns locking off.
     */
    private UsageAccessMonitor.UsageAccessListener usageAccessListener = new UsageAccessMonitor.UsageAccessListener() {
        @Override
        public void onUsageAccessChanged(boolean isGranted) {
            Logger3.log("LockLog.AppLockController", "AppLockController UsageAccess onPermissionChanged() isGranted = " + isGranted);
            if (isGranted) {
                LockSettings.setAppLockActive(true);
                // The trust is withdrawn 10,000 ms later by the Runnable posted to mainHandler
                // below.
                LockSettings.addTrustedPackage("com.android.settings");
                turnOnAppLock();
                if (suppressPrompt.get()) {
                    AppContext2.getContext().startActivity(new Intent(AppContext2.getContext(), AppLockActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LockSettings.removeTrustedPackage("com.android.settings");
                    }
                }, 10 * 1000);
                EventLogger.logEvent("UsageAccess_Enabled", "From", "AppLock");
            } else {
                turnOffAppLock();
            }
        }
    };

    /**
     * The JVM initializes InstanceHolder once, on first access, so the private constructor runs at
     * most once per process.
     */
    public static AppLockController getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static final AppLockController instance = new AppLockController();
    }

    /**
     * Does nothing when already initialized; otherwise it resets lastEventTime, does all
     * registration on the main thread and preloads icon colours on a new thread so that the caller
     * is not blocked.
     */
    public synchronized void turnOnAppLock() {
        Logger3.log("LockLog.AppLockController", "AppLockController turnOnAppLock()");
        if (initialized.get()) {
            Logger3.log("LockLog.AppLockController", "AppLockController turnOnAppLock() It has been inited, Return!");
            return;
        }
        lastEventTime = System.currentTimeMillis();
        initialized.set(true);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // lockMode is reloaded from LockSettings here, which overwrites any value from an
                // earlier setLockMode call.
                lockMode = LockSettings.getRelockMode();
                unlockToastAmount = RemoteConfig.getInt(3, "Application", "Modules", "AppLock", "UnlockToastOnOtherAppAmount");
                avoidLockWhileCallPackages = (List<String>) RemoteConfig.getList("Application", "Modules", "AppLock", "AvoidLockWhileCall");
                LockProcessor.getInstance().turnOnAppLock();
                AppLockThemeManager2.getInstance().applyLockTheme();
                if (LockSettings.shouldEnableTracking()) {
                    enableTracking();
                }
                IntentFilter screenOnAndOffIntentFilter = new IntentFilter();
                screenOnAndOffIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                screenOnAndOffIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
                screenOnAndOffIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
                // Registered with CommonWorkerHandler's handler, so screenReceiver.onReceive runs
                // on that handler's thread and not on the main thread.
                AppContext2.getContext().registerReceiver(screenReceiver, screenOnAndOffIntentFilter, null, CommonWorkerHandler.getHandler());
                InterProcessPreferences.registerObserver(settingsObserver, "optimizer_setting_language", "PREF_KEY_LANGUAGE_COUNTRY");
                TopAppMonitor.getInstance().addListener(appChangeListener);
                // The polling interval comes from remote config with a default of 300 and is
                // tagged with this class name; turnOffAppLock later passes the same tag to
                // setOwnerTag.
                TopAppMonitor.getInstance().setInterval(RemoteConfig.getInt(300, "Application", "Modules", "AppLock", "MonitorFrequency"), AppLockController.class.getName());
                if (callback != null) {
                    callback.onTurnedOn();
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppLockController.this.preloadIconColors();
            }
        }).start();
        Logger3.log("LockLog.AppLockController", "AppLockController turnOnAppLock() End!");
    }

    public boolean isInited() {
        return initialized.get();
    }

    public void setCallback(LockStateListener listener) {
        callback = listener;

    }

    /**
     * Turns on LockProcessor's disguised function and sets trackingEnabled; turnOnAppLock calls
     * this only when LockSettings.shouldEnableTracking() is true.
     */
    public synchronized void enableTracking() {
        LockProcessor.getInstance().initDisguisedFunction();
        trackingEnabled.set(true);
    }

    /**
     * Mirrors turnOnAppLock. Both post to the main looper, which runs tasks in order, so a
     * registration is always done before the matching unregistration even when on and off are
     * called back to back. All stored relock exemptions are dropped here, so after turning on
     * again every locked app locks.
     */
    public synchronized void turnOffAppLock() {
        Logger3.log("LockLog.AppLockController", "AppLockController turnOffAppLock()");
        if (!initialized.get()) {
            Logger3.log("LockLog.AppLockController", "AppLockController turnOffAppLock() It hasn't inited, Return!");
            return;
        }
        initialized.set(false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TopAppMonitor.getInstance().removeListener(appChangeListener);
                TopAppMonitor.getInstance().setOwnerTag(AppLockController.class.getName());
                InterProcessPreferences.unregisterObserver(settingsObserver);
                AppContext2.getContext().unregisterReceiver(screenReceiver);
                LockProcessor.getInstance().turnOffAppLock();
                AppLockThemeManager2.getInstance().stopObserving();
                ignoredPackages.clear();
                iconColorCache.clear();
                if (lastLockTimes != null) {
                    lastLockTimes.clear();
                }
                // Both exemption keys and the per-package toast counters are removed, so no
                // unlocked state survives a turn-off.
                InterProcessPreferences preferenceStore = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_app_lock_work");
                preferenceStore.remove("PREF_KEY_DO_NOT_LOCK_BEFORE_APP_CLOSE_PACKAGE_NAME");
                // An empty stored string splits into one empty element, so remove may be called
                // with "".
                String[] packageNames = preferenceStore.getString("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES", "").split(";");
                List<String> packageNameList = new ArrayList<>(Arrays.asList(packageNames));
                for (String packageName : packageNameList) {
                    preferenceStore.remove(packageName);
                }
                preferenceStore.remove("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES");
                if (callback != null) {
                    callback.onTurnedOff();
                }
                Logger3.log("LockLog.AppLockController", "AppLockController turnOffAppLock() End!");
            }
        });

    }

    /**
     * Listens only above API 21 and only while usage access is missing; otherwise it just logs.
     */
    public synchronized void monitorUsageAccessPermission() {
        Logger3.log("LockLog.AppLockController", "AppLockController monitorUsageAccessPermissionGranted()");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionHelper.isUsageAccessMissing()) {
            UsageAccessMonitor.getInstance().addListener(usageAccessListener);
        } else {
            Logger3.log("LockLog.AppLockController", "AppLockController monitorUsageAccessPermissionGranted() It's not need UsageAccess Permission!");
        }
    }

    public void onLockedPackage(String packageName) {
        recordLockedPackage(packageName);
    }

    /**
     * Stores the relock exemption for the current lockMode; any other mode stores nothing. In
     * lockMode 1 a stored "a;b" plus "c" becomes "a;b;c" and key "c" is set to 0; a stored ""
     * splits to one empty element, so adding "c" writes ";c".
     */
    public void recordLockedPackage(String packageName) {
        InterProcessPreferences preferenceStore = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_app_lock_work");
        switch (lockMode) {
            case 2:
                preferenceStore.putString("PREF_KEY_DO_NOT_LOCK_BEFORE_APP_CLOSE_PACKAGE_NAME", packageName);
                break;
            case 1:
                String[] packageNames = preferenceStore.getString("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES", "").split(";");
                List<String> packageNameList = new ArrayList<>(Arrays.asList(packageNames));
                if (!packageNameList.contains(packageName)) {
                    packageNameList.add(packageName);
                    preferenceStore.putString("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES", TextUtils.join(";", packageNameList));
                    // Each newly added package starts its toast counter at 0, which lets the hint
                    // toast show again up to unlockToastAmount times.
                    preferenceStore.putInt(packageName, 0);
                }
                break;
        }
    }


    public void addIgnoredPackage(String packageName) {
        ignoredPackages.add(packageName);
    }

    public void removeIgnoredPackage(String packageName) {
        ignoredPackages.remove(packageName);
    }

    /**
     * Runs for each reported top package. It drops duplicates, lets LockProcessor claim the
     * change, applies the relock exemption for lockMode, then checks locked, once-ignored, ignored
     * and in-call in that order before locking.
     */
    private TopAppMonitor.AppChangeListener appChangeListener = new TopAppMonitor.AppChangeListener() {
        @Override
        public void onTopAppChanged(String packageName) {
            Logger3.log("LockLog.AppLockController", "AppLockController onChanged() packageName is " + packageName);
            Logger3.log("LockLog.AppLockController", "AppLockController onChanged() shouldIgnoreTopChange = " + ignoreTopChange + " lastTopPackageName = " + lastTopPackageName);
            if (!ignoreTopChange) {
                if (TextUtils.equals(lastTopPackageName, packageName)) {
                    Logger3.log("LockLog.AppLockController", "AppLockController onChanged() lastTopPackageName is equal packageName,Return! ");
                    return;
                }
                lastTopPackageName = packageName;
                // lastTopPackageName is already updated at this point, so a change that
                // LockProcessor held back is not dispatched again while the same package stays on
                // top.
                boolean forHoldBackTopChange = LockProcessor.getInstance().dispatchTopChangedEvent(packageName);
                if (forHoldBackTopChange) {
                    Logger3.log("LockLog.AppLockController", "AppLockController onChanged() LockProcessor hold back this top change, Return!");
                    return;
                }
                // An empty or null package name passes the duplicate and LockProcessor steps but
                // never locks.
                if (!TextUtils.isEmpty(packageName)) {
                    InterProcessPreferences preferenceStore = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_app_lock_work");
                    switch (lockMode) {
                        // Example: "com.x" is stored, so returning to com.x does not lock; a
                        // switch to com.y clears the key, so the next visit to com.x locks again.
                        case 2:
                            String lockAgainPackageName = preferenceStore.getString("PREF_KEY_DO_NOT_LOCK_BEFORE_APP_CLOSE_PACKAGE_NAME", "");
                            if (TextUtils.equals(lockAgainPackageName, packageName)) {
                                Logger3.log("LockLog.AppLockController", "AppLockController onChanged() Do not lock this app before app close. Return");
                                return;
                            }
                            // Cleared before the remaining checks, so the exemption ends when any
                            // other non-empty package comes to the top, even one that is not
                            // locked.
                            preferenceStore.putString("PREF_KEY_DO_NOT_LOCK_BEFORE_APP_CLOSE_PACKAGE_NAME", "");
                            break;
                        case 1:
                            String[] packageNames = preferenceStore.getString("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES", "").split(";");
                            List<String> packageNameList = new ArrayList<>(Arrays.asList(packageNames));
                            // Example with unlockToastAmount 3: counts 0, 1 and 2 show the toast
                            // and later visits do not, but the count keeps rising and the app
                            // stays unlocked until screen off.
                            if (packageNameList.contains(packageName)) {
                                int unlockToastCount = preferenceStore.getInt(packageName, 0);
                                if (unlockToastCount < unlockToastAmount) {
                                    if (unlockToast == null) {
                                        unlockToast = new Toast(AppContext2.getContext());
                                        View toastView = View.inflate(AppContext2.getContext(), R.layout.qn, null);
                                        unlockToast.setView(toastView);
                                        unlockToast.setDuration(Toast.LENGTH_SHORT);
                                    }
                                    unlockToast.show();
                                }
                                preferenceStore.putInt(packageName, ++unlockToastCount);
                                Logger3.log("LockLog.AppLockController", "AppLockController onChanged() Do not lock this app before screen off. Return");
                                return;
                            }
                            break;
                    }
                    // Checked first, so onceIgnoredPackageName is only used up by an app that is
                    // actually locked.
                    if (!LockSettings.isAppLocked(packageName)) {
                        Logger3.log("LockLog.AppLockController", "AppLockController onChanged() This app isn't locking App. Return");
                        return;
                    }
                    if (TextUtils.equals(packageName, onceIgnoredPackageName)) {
                        onceIgnoredPackageName = "";
                        Logger3.log("LockLog.AppLockController", "AppLockController onChanged() This app have been ignored once lock. Return");
                        return;
                    }
                    if (ignoredPackages.contains(packageName)) {
                        Logger3.log("LockLog.AppLockController", "AppLockController onChanged() This app has been ignored a period. Return");
                        return;
                    }
                    if (isCallActive() && avoidLockWhileCallPackages.contains(packageName)) {
                        Logger3.log("LockLog.AppLockController", "AppLockController onChanged() When the user calls, do not lock the call App，Return");
                        return;
                    }
                    // A package with no ApplicationInfo cannot be labelled and is not locked.
                    ApplicationInfo applicationInfo = AppNameProvider.getInstance().getApplicationInfo(packageName);
                    if (applicationInfo == null) {
                        Logger3.log("LockLog.AppLockController", "AppLockController onChanged() The applicationInfo from this packageName is null. Return");
                        return;
                    }
                    String appName = AppNameProvider.getInstance().getAppLabel(applicationInfo);
                    int lockColor = getLockColor(packageName);
                    LockProcessor.getInstance().performToLockApp(appName, packageName, lockColor);
                    Logger3.log("LockLog.AppLockController", "AppLockController onChanged() Lock this app!");
                    // Runs only after a real lock, so it measures how soon an unlocked app is
                    // locked again.
                    maybeShowRelockHint(packageName);
                }
            }
        }
    };

    /**
     * Only the top-app listener reads this flag; the screen receiver ignores it.
     */
    public void setIgnoreTopChange(boolean ignoreTopChange) {
        this.ignoreTopChange = ignoreTopChange;
    }

    /**
     * Clears both exemption stores and the toast counters so that no exemption from the old mode
     * carries over. turnOnAppLock later replaces lockMode with LockSettings.getRelockMode(), which
     * this method does not write.
     */
    public void setLockMode(int lockMode) {
        this.lockMode = lockMode;
        InterProcessPreferences preferenceStore = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_app_lock_work");
        preferenceStore.putString("PREF_KEY_DO_NOT_LOCK_BEFORE_APP_CLOSE_PACKAGE_NAME", "");
        String[] packageNames = preferenceStore.getString("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES", "").split(";");
        List<String> packageNameList = new ArrayList<>(Arrays.asList(packageNames));
        for (String packageName : packageNameList) {
            preferenceStore.remove(packageName);
        }
        preferenceStore.putString("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES", "");
    }

    /**
     * Only one package can be held; a second call replaces the first before it is used.
     */
    public void setOnceIgnoredPackage(String packageName) {
        onceIgnoredPackageName = packageName;
    }

    /**
     * Each true call posts its own reset after 300,000 ms, and an earlier timer still fires: with
     * calls at t=0 and t=4 min, the flag clears at t=5 min.
     */
    public void setSuppressPrompt(boolean suppressPrompt) {
        if (suppressPrompt) {
            this.suppressPrompt.set(true);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLockController.this.suppressPrompt.set(false);
                }
            }, 5 * 60 * 1000);
        } else {
            this.suppressPrompt.set(false);
        }
    }

    /**
     * Falls back to computeIconColor, which also fills the cache, so each package is worked out
     * once until turnOffAppLock clears the cache.
     */
    public int getIconColor(String packageName) {
        Integer cacheColor = iconColorCache.get(packageName);
        if (cacheColor == null) {
            return computeIconColor(packageName);
        } else {
            return cacheColor;
        }
    }

    /**
     * Runs on the thread started by turnOnAppLock and fills the cache for every locked package not
     * already present.
     */
    private void preloadIconColors() {
        List<String> packages = LockSettings.getLockedPackages();
        for (String packageName : packages) {
            if (!iconColorCache.containsKey(packageName)) {
                computeIconColor(packageName);
            }
        }
    }

    /**
     * Icons that are not BitmapDrawable, or that fail to load, are cached as 0, and getLockColor
     * then uses the fixed colour.
     */
    private int computeIconColor(String packageName) {
        if(iconColorCache.containsKey(packageName )){
            return  iconColorCache.get(packageName);
        }
        Drawable drawable = AppIconLoader2.loadAppIcon(packageName);
        if(drawable != null && drawable instanceof BitmapDrawable){
            int color = GoogleAccountHelper.extractDominantColor((((BitmapDrawable)drawable).getBitmap()));
            iconColorCache.put(packageName,color);
            return color;
        }
        iconColorCache.put(packageName,0);
        return 0;
    }

    /**
     * When the relock hint flag is unset and this package is locked again within
     * AlertFrequencyInterval minutes (default 2) of its last unlock, it sets the flag and asks
     * LockProcessor to refresh. Example: unlock at t=0 and relock at t=90 s gives 90,000 ≤
     * 120,000, so the flag is set.
     */
    private void maybeShowRelockHint(String packageName) {
        if (lockMode != 1) {
            InterProcessPreferences preferenceStore = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_app_lock");
            if (!preferenceStore.getBoolean("PREF_KEY_HAVE_POP_HINT_CHANGE_RELOCK_TYPE_TO_SCREEN_OFF_DIALOG", false)) {
                if (lastLockTimes.containsKey(packageName)) {
                    long lastLockTime = lastLockTimes.get(packageName);
                    if (System.currentTimeMillis() - lastLockTime <= 60 * 1000L * RemoteConfig.getInt(2, "Application", "Modules", "AppLock", "AlertFrequencyInterval")) {
                        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_app_lock").putBoolean("PREF_KEY_HAVE_POP_HINT_CHANGE_RELOCK_TYPE_TO_SCREEN_OFF_DIALOG", true);
                        LockProcessor.getInstance().setNeedRefresh();
                        // All stored times are dropped once the flag is set, because
                        // onUnlockSuccess no longer adds any.
                        lastLockTimes.clear();
                    }
                }
            }
        }
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                // Saved here because the top app reported after the keyguard is dismissed may
                // differ from the app shown when the screen came on.
                screenOnTopPackageName = TopAppMonitor.getInstance().getTopAppPackage();
                Logger3.log("LockLog.AppLockController", "AppLockController screenOnAndOffReceiver.onReceive() ACTION_SCREEN_ON screenOnTopPackageName = " + screenOnTopPackageName);
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                Logger3.log("LockLog.AppLockController", "AppLockController screenOnAndOffReceiver.onReceive() ACTION_USER_PRESENT screenOnTopPackageName = " + screenOnTopPackageName);
                String packageName = "";
                if (TextUtils.isEmpty(screenOnTopPackageName)) {
                    packageName = TopAppMonitor.getInstance().getTopAppPackage();
                } else {
                    packageName = screenOnTopPackageName;
                    // Cleared after use so that a later USER_PRESENT without a SCREEN_ON reads the
                    // current top app.
                    screenOnTopPackageName = "";
                }
                // screenOnTime is set here, at USER_PRESENT and not at SCREEN_ON, and it is the
                // baseline for reportScreenOnToFirstLock.
                screenOnTime = System.currentTimeMillis();
                lastEventTime = System.currentTimeMillis();
                userPresent = true;
                Logger3.log("LockLog.AppLockController", "AppLockController screenOnAndOffReceiver.onReceive() ACTION_USER_PRESENT packageName = " + packageName);
                // Unlike onTopAppChanged, this path does not read the relock exemption keys; the
                // SCREEN_OFF branch clears them unless LockProcessor holds that event back.
                if (!LockSettings.isAppLocked(packageName)) {
                    Logger3.log("LockLog.AppLockController", "AppLockController screenOnAndOffReceiver.onReceive() This app isn't locking App. Return");
                    return;
                }
                if (TextUtils.equals(packageName, onceIgnoredPackageName)) {
                    onceIgnoredPackageName = "";
                    Logger3.log("LockLog.AppLockController", "AppLockController screenOnAndOffReceiver.onReceive() This app have been ignored once lock. Return");
                    return;
                }
                if (ignoredPackages.contains(packageName)) {
                    Logger3.log("LockLog.AppLockController", "AppLockController screenOnAndOffReceiver.onReceive() This app has been ignored a period. Return");
                    return;
                }
                if (isCallActive() && avoidLockWhileCallPackages.contains(packageName)) {
                    Logger3.log("LockLog.AppLockController", "AppLockController screenOnAndOffReceiver.onReceive() When the user calls, do not lock the call App，Return");
                    return;
                }
                ApplicationInfo applicationInfo = AppNameProvider.getInstance().getApplicationInfo(packageName);
                if (applicationInfo == null) {
                    Logger3.log("LockLog.AppLockController", "AppLockController screenOnAndOffReceiver.onReceive() ACTION_SCREEN_ON The applicationInfo from this packageName is null. Return");
                    return;
                }
                String appName = AppNameProvider.getInstance().getAppLabel(applicationInfo);
                int lockColor = getLockColor(packageName);
                LockProcessor.getInstance().performToLockApp(appName, packageName, lockColor);
                Logger3.log("LockLog.AppLockController", "AppLockController screenOnAndOffReceiver.onReceive() Lock this app!");
                maybeShowRelockHint(packageName);
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Logger3.log("LockLog.AppLockController", "AppLockController screenOnAndOffReceiver.onReceive() ACTION_SCREEN_OFF");
                screenOnTopPackageName = "";
                LockProcessor.getInstance().resetLockState();
                // The action string is passed where a package name would go, and because
                // lastTopPackageName is not updated, the same app still reads as on top
                // afterwards.
                boolean forHoldBackTopChange = LockProcessor.getInstance().dispatchTopChangedEvent(Intent.ACTION_SCREEN_OFF);
                // When LockProcessor holds the event back, the relock exemptions below are kept
                // through this screen-off.
                if (forHoldBackTopChange) {
                    return;
                }
                InterProcessPreferences preferenceStore = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_app_lock_work");
                // Screen off ends the exemptions for both modes; in lockMode 1 it also removes
                // each package's toast counter.
                switch (lockMode) {
                    case 2:
                        preferenceStore.putString("PREF_KEY_DO_NOT_LOCK_BEFORE_APP_CLOSE_PACKAGE_NAME", "");
                        break;
                    case 1:
                        String[] packageNames = preferenceStore.getString("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES", "").split(";");
                        List<String> packageNameList = new ArrayList<>(Arrays.asList(packageNames));
                        for (String packageName : packageNameList) {
                            preferenceStore.remove(packageName);
                        }
                        preferenceStore.putString("PREF_KEY_DO_NOT_LOCK_BEFORE_SCREEN_OFF_PACKAGE_NAMES", "");
                        break;
                }
            }
        }
    };

    /**
     * Set to true only at USER_PRESENT and cleared only by clearUserPresent.
     */
    public boolean isUserPresent() {
        return userPresent;
    }

    public void clearUserPresent() {
        userPresent = false;
    }

    /**
     * Baseline for reportLockInterval; it is reset by turnOnAppLock and at USER_PRESENT, and
     * resetEventTime moves it to lastIntervalTime.
     */
    public long lastEventTime = System.currentTimeMillis();

    /**
     * Returns true while ringing or off-hook, meaning any state other than CALL_STATE_IDLE.
     */
    private boolean isCallActive() {
        TelephonyManager systemService = (TelephonyManager) AppContext2.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return systemService.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * A cached colour of 0 selects a fixed resource colour; any other icon colour is blended with
     * a second resource colour through ResourceUtils.blendColors.
     */
    private int getLockColor(String packageName) {
        int iconColor = getIconColor(packageName);
        if (iconColor == 0) {
            return AppContext2.getContext().getResources().getColor(R.color.ad);
        } else {
            return ResourceUtils.blendColors(iconColor, AppContext2.getContext().getResources().getColor(R.color.cp));
        }
    }

    /**
     * Moves the baseline to the moment of the last reportLockInterval, so the next interval is
     * measured from that report.
     */
    public void resetEventTime() {
        lastEventTime = lastIntervalTime;
    }

    public long intervalTime = 0;

    /**
     * Sorts the time since lastEventTime into a bucket: 12,500 ms gives sec 12, which falls in
     * "10s - 15s", and 60 s or more keeps "more than 60s". The lower-bound checks are already
     * implied by the earlier branches.
     */
    public void reportLockInterval(boolean sameAsLastLockApp) {
        String sIntervalTime = "more than 60s";
        intervalTime = System.currentTimeMillis() - lastEventTime;
        long sec = intervalTime / 1000;
        if (sec < 2) {
            sIntervalTime = "0s - 2s";
        } else if (2 <= sec && sec < 4) {
            sIntervalTime = "2s - 4s";
        } else if (4 <= sec && sec < 6) {
            sIntervalTime = "4s - 6s";
        } else if (6 <= sec && sec < 8) {
            sIntervalTime = "6s - 8s";
        } else if (8 <= sec && sec < 10) {
            sIntervalTime = "8s - 10s";
        } else if (10 <= sec && sec < 15) {
            sIntervalTime = "10s - 15s";
        } else if (15 <= sec && sec < 20) {
            sIntervalTime = "15s - 20s";
        } else if (20 <= sec && sec < 30) {
            sIntervalTime = "20s - 30s";
        } else if (30 <= sec && sec < 40) {
            sIntervalTime = "30s - 40s";
        } else if (40 <= sec && sec < 50) {
            sIntervalTime = "40s - 50s";
        } else if (50 <= sec && sec < 60) {
            sIntervalTime = "50s - 60s";
        }
        EventTracker.track("Lock_App_Interval_Time", "Interval_Time", sIntervalTime,
                "Same_App_With_Last_Lock_App", String.valueOf(sameAsLastLockApp));
        // Recorded after tracking, so resetEventTime can restart the next interval from this
        // report.
        lastIntervalTime = System.currentTimeMillis();
    }

    public long lastIntervalTime = System.currentTimeMillis();

    public long screenOnTime = System.currentTimeMillis();

    /**
     * Uses the same buckets as reportLockInterval but measures from screenOnTime, which is set at
     * USER_PRESENT; it does not change any state.
     */
    public void reportScreenOnToFirstLock() {
        String sIntervalTime = "more than 60s";
        long sec = (System.currentTimeMillis() - screenOnTime) / 1000;
        if (sec < 2) {
            sIntervalTime = "0s - 2s";
        } else if (2 <= sec && sec < 4) {
            sIntervalTime = "2s - 4s";
        } else if (4 <= sec && sec < 6) {
            sIntervalTime = "4s - 6s";
        } else if (6 <= sec && sec < 8) {
            sIntervalTime = "6s - 8s";
        } else if (8 <= sec && sec < 10) {
            sIntervalTime = "8s - 10s";
        } else if (10 <= sec && sec < 15) {
            sIntervalTime = "10s - 15s";
        } else if (15 <= sec && sec < 20) {
            sIntervalTime = "15s - 20s";
        } else if (20 <= sec && sec < 30) {
            sIntervalTime = "20s - 30s";
        } else if (30 <= sec && sec < 40) {
            sIntervalTime = "30s - 40s";
        } else if (40 <= sec && sec < 50) {
            sIntervalTime = "40s - 50s";
        } else if (50 <= sec && sec < 60) {
            sIntervalTime = "50s - 60s";
        }
        EventTracker.track("ScreenOn_To_First_LockApp_Internal_Time", "Internal_Time", sIntervalTime);
    }

    /**
     * Called on the main thread from the runnables posted by turnOnAppLock and turnOffAppLock.
     */
    public interface LockStateListener {
        /**
         * Called after the receiver, observer and top-app listener are registered.
         */
        void onTurnedOn();

        /**
         * Called after the stored exemptions have been removed.
         */
        void onTurnedOff();
    }

}
