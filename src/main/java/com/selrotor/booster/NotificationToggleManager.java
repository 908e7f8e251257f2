/*
 * Keeps an ongoing custom notification up to date: shortcut buttons, a boost percentage ring and a
 * CPU thermometer. It is updated from system and app broadcasts. The singleton observes the toggle
 * setting and calls setEnabled, which registers or removes the broadcast receiver and the
 * temperature unit observer. Received broadcasts go to handleIntent, which updates boostPercent,
 * cpuTemperature or flashlightOn and calls postNotification. postNotification rebuilds the
 * RemoteViews through buildNotification. Rendered icon bitmaps are cached in bitmapCache and are
 * cleared one second after each build.
 */
package com.selrotor.booster;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.bridazo.test.module.notificationtoggle.BoostCircleView;
import com.bridazo.test.module.notificationtoggle.ThermometerView;

public class NotificationToggleManager {
    /**
     * Double-checked locking: volatile makes sure other threads see a fully constructed instance.
     */
    private static volatile NotificationToggleManager instance;

    // Context.RECEIVER_NOT_EXPORTED, available from API 33
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;

    /**
     * Keyed by the icon type passed to getIconBitmap. It is emptied by clearBitmapCacheTask and
     * when the toggle is disabled.
     */
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();
    /**
     * Created on the first enable and reused when the toggle is enabled again.
     */
    private BroadcastReceiver actionReceiver;
    /**
     * The 1x1 overlay window added while the flashlight is switched on; it is null when no overlay
     * has been added.
     */
    private RelativeLayout lightView;

    /**
     * Percentage shown both in the ring image and as text. It comes from ToggleActions or from the
     * ACTION_BOOST_SCAN extra.
     */
    private int boostPercent;
    /**
     * Held in the display unit. updateTemperature converts to Fahrenheit before storing, so
     * buildNotification formats the value without converting it.
     */
    private int cpuTemperature;
    /**
     * Flashlight state as drawn in the notification icon. It can change before the hardware does
     * and is corrected afterwards if the hardware does not follow.
     */
    private boolean flashlightOn;

    /**
     * Mirrors the last value applied by setEnabled. handleIntent ignores every broadcast while
     * this is false.
     */
    private boolean enabled;
    /**
     * Starts true. After ACTION_SCREEN_OFF it is false, and battery and user-present broadcasts
     * then skip the refresh.
     */
    private boolean screenOn = true;

    /**
     * elapsedRealtime of the last click that isFastClick accepted. All buttons share this one
     * value.
     */
    private long lastClickTime;
    /**
     * Wall-clock time of the last throttled refresh. It starts at 0, so the first qualifying
     * broadcast always refreshes.
     */
    private long lastRefreshTime;

    /**
     * True for five seconds after an ACTION_CPU_COOLER_NOTIFY value arrives. While it is true,
     * updateTemperature keeps the pushed value and does not overwrite it with a sensor reading.
     */
    private boolean tempSuppressed;

    /**
     * Registered only while the toggle is enabled. On a unit change it recomputes the temperature
     * in the new unit and reposts the notification.
     */
    private ContentObserver temperatureUnitObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateTemperature();
            postNotification();
        }
    };

    /**
     * handleIntent removes any pending copy before posting this again. So the hold lasts five
     * seconds from the latest temperature change, not the first one.
     */
    private Runnable clearCpuHoldTask = new Runnable() {
        @Override
        public void run() {
            tempSuppressed = false;
        }
    };

    /**
     * Lets the cached bitmaps be freed once a build is done. Any build within the following second
     * removes this task first and reuses the cache.
     */
    private Runnable clearBitmapCacheTask = new Runnable() {
        @Override
        public void run() {
            bitmapCache.clear();
        }
    };

    /**
     * new Handler() binds to the looper of the thread that constructs the singleton, so that
     * thread must have one. The delayed tasks run on that looper.
     */
    private Handler handler = new Handler();

    public static NotificationToggleManager getInstance() {
        if (instance == null) {
            synchronized (NotificationToggleManager.class) {
                if (instance == null) {
                    instance = new NotificationToggleManager();
                }
            }
        }
        return instance;
    }

    /**
     * The toggle setting observer is registered before the first setEnabled, so later changes to
     * that setting also call setEnabled.
     */
    private NotificationToggleManager() {
        AppContextHolder.getContext().getContentResolver().registerContentObserver(
                AppSettingsPrefs.getSettingUriForPath(AppContextHolder.getContext(), "PATH_NOTIFICATION_TOGGLE_SWITCH"), true, new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                setEnabled(AppSettingsPrefs.getNotificationToggleSwitch(AppContextHolder.getContext()));
            }
        });

        // enabled starts false, so a stored true here runs the full enable path.
        setEnabled(AppSettingsPrefs.getNotificationToggleSwitch(AppContextHolder.getContext()));

        // With a null Handler, onChange runs on the thread that delivers the change. It only
        // cancels the notification while the toggle is enabled and does not repost it. The next
        // postNotification builds its strings again through getString.
        InterProcessPreferences.registerObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                if (enabled) {
                    NotificationManager nm = (NotificationManager) AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(getNotificationId());
                    if (PermanentKeepAliveManager.getContext() != null) {
                        PermanentStarter.stop();
                    }
                }
            }
        }, "optimizer_setting_language", "PREF_KEY_LANGUAGE_COUNTRY");

    }

    /**
     * One fixed ID is used both to notify and to cancel, so each post replaces the same
     * notification.
     */
    public int getNotificationId() {
        return 103912;
    }

    /**
     * Entry point for callers outside this class that need the Notification object. Like
     * postNotification, it removes a pending cache clear before building and schedules a new clear
     * one second later.
     */
    public Notification getNotification() {
        handler.removeCallbacks(clearBitmapCacheTask);
        Notification notification = buildNotification();
        handler.postDelayed(clearBitmapCacheTask, 1000);
        return notification;
    }

    /**
     * Type 0 is decoded from a bitmap resource. Types 1, 2, 8 and 9 are vector drawables drawn
     * into an ARGB bitmap of om by ol pixels. Any other type returns null and is not cached.
     * buildNotification asks for 0, then 1 or 2 depending on flashlightOn, then 9 and 8.
     */
    private Bitmap getIconBitmap(int iconType) {
        Bitmap iconBitmap = bitmapCache.get(iconType, null);
        if (iconBitmap == null) {
            int id;
            switch (iconType) {
                case 0:
                    iconBitmap = BitmapFactory.decodeResource(AppContextHolder.getContext().getResources(), R.drawable.a_u);
                    bitmapCache.put(iconType, iconBitmap);
                    return iconBitmap;
                case 1:
                    id = R.drawable.lv;
                    break;
                case 2:
                    id = R.drawable.lu;
                    break;
                case 8:
                    id = R.drawable.ls;
                    break;
                case 9:
                    id = R.drawable.lt;
                    break;
                default:
                    return null;
            }
            iconBitmap = Bitmap.createBitmap(AppContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.om), AppContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.ol), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(iconBitmap);
            Drawable drawable = VectorDrawableCompat.create(AppContextHolder.getContext().getResources(), id, null);
            // If the vector cannot be loaded, the blank bitmap is still cached and returned.
            if (drawable != null) {
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
            bitmapCache.put(iconType, iconBitmap);
        }
        return iconBitmap;
    }

    private PendingIntent createActionIntent(String action) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to this app's own receiver. All buttons use request code 0
        // but still get separate PendingIntents, because their actions differ. FLAG_UPDATE_CURRENT
        // reuses the existing one on each rebuild.
        intent.setPackage(AppContextHolder.getContext().getPackageName());
        return PendingIntent.getBroadcast(AppContextHolder.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Notification buildNotification() {
        RemoteViews remoteView = new RemoteViews(AppContextHolder.getContext().getPackageName(), R.layout.ox);
        remoteView.setTextViewText(R.id.akb, AppContextHolder.getContext().getString(R.string.a0d));
        remoteView.setTextViewText(R.id.ak7, AppContextHolder.getContext().getString(R.string.a0e));
        remoteView.setTextViewText(R.id.ak_, AppContextHolder.getContext().getString(R.string.agm));
        remoteView.setTextViewText(R.id.aka, AppContextHolder.getContext().getString(R.string.a0c));
        remoteView.setTextViewText(R.id.ak8, AppContextHolder.getContext().getString(R.string.i_));

        remoteView.setOnClickPendingIntent(R.id.aej, createActionIntent("notification_toggle.ACTION_CLICK_HOME"));
        remoteView.setOnClickPendingIntent(R.id.aee, createActionIntent("notification_toggle.ACTION_CLICK_BOOST"));
        remoteView.setOnClickPendingIntent(R.id.aeh, createActionIntent("notification_toggle.ACTION_CLICK_CPU"));
        remoteView.setOnClickPendingIntent(R.id.aei, createActionIntent("notification_toggle.ACTION_CLICK_FLASHLIGHT"));
        remoteView.setOnClickPendingIntent(R.id.aef, createActionIntent("notification_toggle.ACTION_CLICK_CLEAN"));
        remoteView.setOnClickPendingIntent(R.id.aeg, createActionIntent("notification_toggle.ACTION_CLICK_CLOSE"));

        remoteView.setImageViewBitmap(R.id.ab6, getIconBitmap(0));
        remoteView.setImageViewBitmap(R.id.ab5, flashlightOn ? getIconBitmap(1) : getIconBitmap(2));
        remoteView.setImageViewBitmap(R.id.ab3, getIconBitmap(9));
        remoteView.setImageViewBitmap(R.id.ab2, getIconBitmap(8));

        // The two custom views are never attached to a window. They are measured and laid out by
        // hand at the icon size, and then their drawing cache is read as a bitmap for the
        // RemoteViews.
        int width = AppContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.om);
        int height = AppContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.ol);
        BoostCircleView boostCircleView = new BoostCircleView(AppContextHolder.getContext(), null);
        boostCircleView.measure(width, height);
        boostCircleView.layout(0, 0, width, height);
        boostCircleView.setDrawingCacheEnabled(true);
        // The percent is set before getDrawingCache so that the captured bitmap shows the current
        // value.
        boostCircleView.setPercent(boostPercent);
        remoteView.setTextViewText(R.id.b7k, String.valueOf(boostPercent) + "%");
        remoteView.setImageViewBitmap(R.id.ab1, boostCircleView.getDrawingCache());
        ThermometerView thermometerView = new ThermometerView(AppContextHolder.getContext(), null);
        thermometerView.measure(width, height);
        thermometerView.layout(0, 0, width, height);
        thermometerView.setDrawingCacheEnabled(true);
        boolean celsius = AppSettingsPrefs.isCelsiusTemperatureUnit(AppContextHolder.getContext());
        // The celsius flag only chooses the scale and the format string, because cpuTemperature is
        // already in the chosen unit. For example, 105 in Fahrenheit mode is shown with format
        // a0b.
        thermometerView.setTemperature(celsius, cpuTemperature);
        remoteView.setImageViewBitmap(R.id.ab4, thermometerView.getDrawingCache());
        remoteView.setTextViewText(R.id.b7l, celsius ? AppContextHolder.getContext().getString(R.string.a0a, cpuTemperature) : AppContextHolder.getContext().getString(R.string.a0b, cpuTemperature));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContextHolder.getContext())
                .setChannelId(AppContextHolder.getContext().getPackageName());
        builder.setSmallIcon(R.drawable.a9d)
                .setContent(remoteView)
                .setOngoing(true)
                .setWhen(0L);
        if (Build.VERSION.SDK_INT >= 16) {
            try {
                // 2 is the maximum priority, as the log message states. If this throws, the error
                // is reported and the notification keeps the default priority.
                builder.setPriority(2);
            } catch (Exception e) {
                ThrowableExtension.YP(e);
                Logger3.d("NotificationToggleManager", "builder.setPriority(NotificationCompat.PRIORITY_MAX) EXCEPTION");
            }
        }
        return builder.build();
    }

    private void postNotification() {
        // Cancels the pending clear so that a build shortly after the previous one can reuse the
        // cached icons.
        handler.removeCallbacks(clearBitmapCacheTask);
        final NotificationManager nm = (NotificationManager) AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ONE_NAME = AppContextHolder.getContext().getString(R.string.app_name);
        // From O the channel is created or updated here before the notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(AppContextHolder.getContext().getPackageName(), CHANNEL_ONE_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // This runs on every post. Creating a channel that already exists does not change its
            // importance or lights, so those settings apply only when the channel is first
            // created.
            nm.createNotificationChannel(notificationChannel);
        }
            try {
                // The notification is built on the calling thread, which touches bitmapCache and
                // the views. Only nm.notify runs on a new thread, and that thread catches and
                // reports its own exceptions.
                final Notification notify = buildNotification();
                Thread thread = new Thread(() -> {
                    try {
                        nm.notify(getNotificationId(), notify);
                    } catch (Exception e) {
                        ThrowableExtension.YP(e);
                    }
                });
                thread.start();

            } catch (Exception e) {
                ThrowableExtension.YP(e);
            }

        handler.postDelayed(clearBitmapCacheTask, 1000);
    }

    /**
     * Also refreshes the boost percentage and the temperature, but does not post the notification.
     * flashlightOn is true only when the device reports a camera flash and FlashlightManager
     * reports that the flash is on.
     */
    private void refreshFlashlightState() {
        // 更新加速百分比和温度，并同步闪光灯状态
        updateBoostPercent();
        updateTemperature();
        flashlightOn = AppContextHolder.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
                && FlashlightManager.getInstance().isOn();
    }

    private void setEnabled(boolean enable) {
        // The first-view event is tracked before the early return below. So any call with true
        // checks it, even if the toggle is already enabled, and the stored flag makes sure the
        // event is logged only once.
        if (enable && !InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_toggle_for_flurry").getBoolean("PREF_KEY_TOGGLE_HAVE_OPENED", false)) {
            EventTracker.logEvent("FirstStart_ToggleIcon_Viewed");
            InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_toggle_for_flurry").putBoolean("PREF_KEY_TOGGLE_HAVE_OPENED", true);
        }
        // Calls with an unchanged value stop here, so the receiver and observer are not registered
        // twice.
        if (enable == enabled) {
            return;
        }
        enabled = enable;
        Logger3.d("NotificationToggleManager", "enableNotificationToggle() isEnable = " + enable);
        if (enable) {
            AppContextHolder.getContext().getContentResolver().registerContentObserver(AppSettingsPrefs.getSettingUriForPath(AppContextHolder.getContext(), "PATH_TEMPERATURE_UNIT_SWITCH"), true, temperatureUnitObserver);
            // State is loaded but nothing is posted yet. ACTION_BATTERY_CHANGED is a sticky
            // broadcast, so registering the receiver delivers it at once. With lastRefreshTime at
            // 0, that delivery passes the throttle and posts the first notification.
            refreshFlashlightState();
            if (PermanentKeepAliveManager.getContext() != null) {
                PermanentStarter.stop();
            }
            if (actionReceiver == null) {
                actionReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent != null) {
                            handleIntent(intent);
                        }
                    }
                };
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            intentFilter.addAction("notification_toggle.ACTION_CLICK_HOME");
            intentFilter.addAction("notification_toggle.ACTION_CLICK_BOOST");
            intentFilter.addAction("notification_toggle.ACTION_CLICK_CPU");
            intentFilter.addAction("notification_toggle.ACTION_CLICK_FLASHLIGHT");
            intentFilter.addAction("notification_toggle.ACTION_CLICK_CLOSE");
            intentFilter.addAction("notification_toggle.ACTION_CLICK_CLEAN");
            intentFilter.addAction("notification_toggle.ACTION_BOOST_DONE");
            intentFilter.addAction("notification_toggle.ACTION_BOOST_SCAN");
            intentFilter.addAction("notification_toggle.ACTION_CPU_COOLER_NOTIFY");
            // From API 33 the five-argument overload takes the export flag, and not-exported keeps
            // other apps from sending these custom actions. On both paths, broadcasts arrive on
            // the ReceiverThreadProvider looper, not on the main thread.
            if (Build.VERSION.SDK_INT >= 33) {
                AppContextHolder.getContext().registerReceiver(actionReceiver, intentFilter, null, new Handler(ReceiverThreadProvider.getThread().getLooper()), FLAG_RECEIVER_NOT_EXPORTED);
            } else {
                AppContextHolder.getContext().registerReceiver(actionReceiver, intentFilter, null, new Handler(ReceiverThreadProvider.getThread().getLooper()));
            }
        } else {
            if (PermanentKeepAliveManager.getContext() != null) {
                PermanentStarter.stop();
            }
            if (actionReceiver != null) {
                // actionReceiver is kept after unregistering, so the next enable registers the
                // same instance again.
                AppContextHolder.getContext().unregisterReceiver(actionReceiver);
            }
            bitmapCache.clear();
            AppContextHolder.getContext().getContentResolver().unregisterContentObserver(temperatureUnitObserver);
        }
    }


    /**
     * The branch is chosen from FlashlightManager's actual state, not from flashlightOn. Turning
     * off releases the flash on the worker handler and removes the overlay. Turning on adds a 1x1
     * overlay that cannot take focus, in the top-left corner, and then initialises and lights the
     * flash on the worker handler.
     */
    private void toggleFlashlight() {
        if (FlashlightManager.getInstance().isOn()) {
            Logger3.d("NotificationToggleManager", "stopLighting");
            FlashlightManager.getInstance().turnOff();
            CommonWorkerHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    FlashlightManager.getInstance().release();
                }
            });
            if (lightView != null) {
                WindowManager wm = (WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    try {
                        wm.removeView(lightView);
                    } catch (Exception e) {
                        Logger3.d("NotificationToggleManager", "flashlight remove view form window manager error");
                    }
                    // Reset only when a WindowManager was found. If removeView failed, the
                    // reference is dropped anyway.
                    lightView = null;
                }
            }
        } else {
            Logger3.d("NotificationToggleManager", "openLighting");
            lightView = new RelativeLayout(AppContextHolder.getContext());
            WindowManager.LayoutParams view_params = new WindowManager.LayoutParams();
            view_params.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            view_params.format = PixelFormat.RGBA_8888;
            view_params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            view_params.gravity = Gravity.TOP | Gravity.START;
            view_params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            view_params.width = 1;
            view_params.height = 1;
            view_params.x = 0;
            view_params.y = 0;
            lightView.setLayoutParams(view_params);
            WindowManager wm = (WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                try {
                    // If addView fails, lightView stays set. A later off branch then tries
                    // removeView and logs the failure.
                    wm.addView(lightView, view_params);
                } catch (Throwable t) {
                    Logger3.d("NotificationToggleManager", "WindowManager addView Exception");
                }
            }
            CommonWorkerHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (FlashlightManager.getInstance().initFlashlight()) {
                        Logger3.d("NotificationToggleManager", "openCamera success");
                        FlashlightManager.getInstance().turnOn();
                    }
                }
            });
            lightView.invalidate();//重绘
        }
    }

    /**
     * The first switch handles click and data actions. Click cases break and reach the second
     * switch, which matches none of them. Data cases return. The second switch handles screen and
     * battery refreshes. Actions added to no filter, such as boot and user-present, only arrive
     * through direct calls.
     */
    public void handleIntent(Intent intent) {
        if (enabled) {
            switch (intent.getAction()) {
                case "notification_toggle.ACTION_CLICK_HOME":
                    if (!isFastClick()) {
                        // Closing system dialogs collapses the notification shade before the
                        // feature opens.
                        AppContextHolder.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        ToggleActions.onHomeClicked();
                        EventLogger.logEvent("NotiToggle_Clicked", "FeatureName", "Home");
                    }
                    break;
                case "notification_toggle.ACTION_CLICK_BOOST":
                    if (!isFastClick()) {
                        AppContextHolder.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        ToggleActions.onBoostClicked();
                        EventLogger.logEvent("NotiToggle_Clicked", "FeatureName", "Boost");
                    }
                    break;
                case "notification_toggle.ACTION_CLICK_CPU":
                    if (!isFastClick()) {
                        AppContextHolder.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        ToggleActions.onCpuClicked();
                        EventLogger.logEvent("NotiToggle_Clicked", "FeatureName", "Cpu");
                    }
                    break;
                case "notification_toggle.ACTION_CLICK_FLASHLIGHT":
                    Logger3.d("NotificationToggleManager", "ACTION_CLICK_FLASHLIGHT, start");
                    if (isFastClick()) {
                        Logger3.d("NotificationToggleManager", "ACTION_CLICK_FLASHLIGHT, fast click");
                        return;
                    }
                    //没有闪光灯硬件，直接return
                    if (!AppContextHolder.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                        Logger3.d("NotificationToggleManager", "ACTION_CLICK_FLASHLIGHT, not has FEATURE_CAMERA_FLASH");
                        if (flashlightOn) {
                            flashlightOn = false;
                            postNotification();
                        }
                        return;
                    }
                    // The icon flips first for immediate feedback, and toggleFlashlight runs only
                    // if the hardware differs from the new state. The check posted to
                    // CommonWorkerHandler afterwards compares again and flips the icon back if the
                    // hardware did not follow.
                    flashlightOn = !flashlightOn;
                    postNotification();
                    Logger3.d("NotificationToggleManager", "ACTION_CLICK_FLASHLIGHT, change flashlight icon state, isFlashlightOpenInRemoteView = " + flashlightOn);
                    if (flashlightOn != FlashlightManager.getInstance().isOn()) {
                        Logger3.d("NotificationToggleManager", "ACTION_CLICK_FLASHLIGHT, flashlight icon show error, toggleFlashLight");
                        toggleFlashlight();
                    }
                    CommonWorkerHandler.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (flashlightOn != FlashlightManager.getInstance().isOn()) {
                                flashlightOn = !flashlightOn;
                                postNotification();
                                Logger3.d("NotificationToggleManager", "ACTION_CLICK_FLASHLIGHT, flashlight icon show error, toggleFlashLight fail, change flashlight icon, isFlashlightOpenInRemoteView = " + flashlightOn);
                            }
                        }
                    });
                    Logger3.d("NotificationToggleManager", "ACTION_CLICK_FLASHLIGHT, end");
                    EventLogger.logEvent("NotiToggle_Clicked", "FeatureName", "Flashlight");
                    break;
                case "notification_toggle.ACTION_CLICK_CLEAN":
                    if (!isFastClick()) {
                        AppContextHolder.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        ToggleActions.onCleanClicked();
                        EventLogger.logEvent("NotiToggle_Clicked", "FeatureName", "Clean");
                    }
                    break;
                case "notification_toggle.ACTION_CLICK_CLOSE":
                    if (!isFastClick()) {
                        AppContextHolder.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        ToggleActions.onCloseClicked();
                        EventLogger.logEvent("NotiToggle_Clicked", "FeatureName", "Close");
                    }
                    break;
                case "notification_toggle.ACTION_CPU_COOLER_NOTIFY":
                    int temp = intent.getIntExtra("EXTRA_CPU_TEMPERATURE", -1);
                    // -1 marks a missing extra. An unchanged value neither reposts nor extends the
                    // hold. For example, going from 40 to 45 posts the notification and keeps the
                    // value for five seconds. The value is stored as sent, with no unit
                    // conversion.
                    if (temp != -1 && cpuTemperature != temp) {
                        cpuTemperature = temp;
                        postNotification();
                        tempSuppressed = true;
                        handler.removeCallbacks(clearCpuHoldTask);
                        handler.postDelayed(clearCpuHoldTask, 5000);
                    }
                    return;
                case "notification_toggle.ACTION_BOOST_SCAN":
                    // 0, whether sent or missing, falls back to ToggleActions.getBoostPercent().
                    boostPercent = intent.getIntExtra("EXTRA_BOOST_SCAN_PERCENT", 0);
                    if (boostPercent == 0) {
                        boostPercent = ToggleActions.getBoostPercent();
                    }
                    postNotification();
                    return;
                case "notification_toggle.ACTION_BOOST_DONE":
                case Intent.ACTION_BOOT_COMPLETED:
                    updateBoostPercent();
                    postNotification();
                    return;
            }
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    // There is no break here: after setting the flag, screen-on runs the same
                    // throttled refresh as user-present and battery changes.
                    screenOn = true;
                case Intent.ACTION_USER_PRESENT:
                case Intent.ACTION_BATTERY_CHANGED:
                    if (screenOn) {
                        long curTime = System.currentTimeMillis();
                        // The limit is read from RemoteConfig in seconds under the Toggle
                        // RefreshTimeLimit path and converted to milliseconds. With a limit of 5,
                        // any broadcast within 5000 ms of the last refresh is skipped.
                        if (curTime - lastRefreshTime >= (RemoteConfig.getInt(5, new String[]{"Application", "Modules", "Toggle", "RefreshTimeLimit"}) * 1000)) {
                            lastRefreshTime = curTime;
                            // The temperature is read on its own thread while the boost update and
                            // post happen immediately. This post can therefore show the previous
                            // temperature, and the new reading appears in a later post.
                            Thread refreshTemperatureThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    updateTemperature();
                                }
                            });
                            refreshTemperatureThread.start();
                            updateBoostPercent();
                            postNotification();
                        }
                    }
                    return;
                case Intent.ACTION_SCREEN_OFF:
                    screenOn = false;
                    return;
            }
        }
    }

    /**
     * Returns whether the stored value changed; the callers shown ignore the result. In Fahrenheit
     * mode, for example, 40.6 becomes 105.08 and is truncated to 105.
     */
    private boolean updateTemperature() {
        boolean notifyChanged = false;
        if (!tempSuppressed) {
            float temp = TemperatureProvider.getInstance().getCpuTemperature();
            if (!AppSettingsPrefs.isCelsiusTemperatureUnit(AppContextHolder.getContext())) {
                temp = temp * 1.8f + 32;
            }
            if (cpuTemperature != (int) temp) {
                cpuTemperature = (int) temp;
                notifyChanged = true;
            }
        }
        return notifyChanged;
    }

    /**
     * Reads the percentage from ToggleActions and reports whether it differs from the stored one.
     */
    private boolean updateBoostPercent() {
        boolean notifyChanged = false;
        int percent = ToggleActions.getBoostPercent();
        if (percent != boostPercent) {
            boostPercent = percent;
            notifyChanged = true;
        }
        return notifyChanged;
    }

    /**
     * elapsedRealtime is unaffected by changes to the wall clock. For example, with clicks at 1000
     * and 1150 ms the second counts as fast and lastClickTime stays 1000, so a third click at 1250
     * ms is accepted.
     */
    private boolean isFastClick() {
        long curTime = SystemClock.elapsedRealtime();
        long duration = curTime - lastClickTime;
        // 200ms 内的重复点击视为快速点击，且不刷新上次点击时间
        if (duration > 0 && duration < 200) {
            return true;
        }
        lastClickTime = curTime;
        return false;
    }
}
