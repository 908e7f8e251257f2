/*
 * Keeps one ongoing notification that offers up to four predicted apps, plus a header with home
 * and close buttons. A lazily built singleton ties three triggers to showNotification and
 * cancelNotification: screen state, the notification preference, and the removal of a displayed
 * package or a change to the stored language. showNotification requests a prediction and fills the
 * RemoteViews slots in the callback. It then registers the listeners and posts the notification.
 * cancelNotification undoes both. Taps on the notification become package-scoped broadcasts.
 * NotificationActionReceiver turns each one into an activity launch, or hands it to the lock
 * screen when the user is not present.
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
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bridazo.test.module.smartdock.data.models.PredictionResult;
import com.bridazo.test.module.smartdock.notification.SmartDockUserPresentDynamicContent;

import java.util.List;

public class SmartDockNotification {

    /**
     * One fixed id, so each notify replaces the notification in place and cancel removes it.
     */
    private static final int NOTIFICATION_ID = 803026;
    /**
     * These actions are matched in NotificationActionReceiver; createActionIntent also limits each
     * broadcast to this app's package.
     */
    private static final String ACTION_CLICK_HOME = "com.selrotor.booster.notification_smart_dock.ACTION_CLICK_HOME";
    private static final String ACTION_CLICK_ICON = "com.selrotor.booster.notification_smart_dock.ACTION_CLICK_ICON";
    private static final String ACTION_CLICK_CLOSE = "com.selrotor.booster.notification_smart_dock.ACTION_CLICK_CLOSE";
    /**
     * Holds the package of the tapped app slot; the header actions put null here.
     */
    private static final String EXTRA_KEY_PACKAGE_NAME = "EXTRA_KEY_PACKAGE_NAME";

    /**
     * Each row is one app slot in display order. Column 0 is the click target, column 1 the label
     * text view and column 2 the icon image view, as bindAppSlot indexes them.
     */
    private static final int[][] notificationViewIds = {{R.id.b31, R.id.b36, R.id.b2w},
                                                        {R.id.b32, R.id.b37, R.id.b2x},
                                                        {R.id.b33, R.id.b38, R.id.b2y},
                                                        {R.id.b34, R.id.b39, R.id.b2z},};
    private static SmartDockNotification instance;
    /**
     * Records the package shown in each slot so the removal receiver can tell whether a rebuild is
     * needed. A slot padded with blanks keeps whatever entry it held before.
     */
    private String[] displayedPackages = new String[4];
    /**
     * Set in the constructor and by cancelNotification, and cleared only just before posting. It
     * decides whether a short prediction list cancels the notification or pads it with blank
     * slots.
     */
    private boolean isCancelled;
    /**
     * Both listeners are registered by registerListeners and released by cancelNotification; null
     * means not registered.
     */
    private BroadcastReceiver packageRemovedReceiver;
    private ContentObserver languageObserver;

    /**
     * All setup runs only on supported versions; otherwise the instance registers nothing and
     * never posts on its own. It posts at once only if usage stats permission is granted and the
     * preference is on.
     */
    private SmartDockNotification() {
        if (SmartDockCompat.isVersionSupported()) {
            isCancelled = true;
            if (PermissionHelper.hasUsageStatsPermission() && SmartDockPrefs.isNotificationEnabled()) {
                showNotification();
            }

            SmartDockManager.getInstance().addListener(new SmartDockManager.ScreenStateListener() {
                @Override
                public void onStateChanged(boolean isScreenOn) {
                    // Screen on re-shows the notification when it is enabled. Screen off always
                    // cancels it, which also releases the receiver and the observer.
                    if (isScreenOn) {
                        if (SmartDockPrefs.isNotificationEnabled()) {
                            showNotification();
                        }
                    } else {
                        cancelNotification();
                    }
                }
            });

            // Reacts when the notification preference changes, for example from the settings
            // switch. Unlike the constructor path, this one also requires smart dock support
            // before it shows.
            SmartDockPrefs.registerNotificationObserver(new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    if (SmartDockPrefs.isNotificationEnabled()) {
                        if (SmartDockCompat.isSmartDockSupported()) {
                            showNotification();
                        }
                    } else {
                        cancelNotification();
                    }
                }
            });
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance, and the constructor's
     * listeners are registered only once.
     */
    public synchronized static SmartDockNotification getInstance() {
        if (instance == null) {
            instance = new SmartDockNotification();
        }
        return instance;
    }

    public void showNotification() {
        // The notification is built only inside the prediction callback, so nothing is posted
        // until results arrive.
        SmartDockManager.getInstance().requestPrediction(1, System.currentTimeMillis(), 1, new SmartDockManager.PredictionListener() {
            @Override
            public void onPredictionReady(List<PredictionResult> results) {
                // With no predictions there is nothing to show, so any posted notification is
                // removed.
                if (results == null || results.isEmpty()) {
                    cancelNotification();
                    return;
                }

                RemoteViews normalView = new RemoteViews(AppContext2.getContext()
                        .getPackageName(), R.layout.qf);

                int index = 0;
                for (PredictionResult result : results) {
                    // Slots fill in result order, skipping unusable packages. For results A, B
                    // (not installed), C, D, E, slots 0 to 3 get A, C, D and E, and the loop stops
                    // at the next result.
                    if (index >= 4) {
                        break;
                    }

                    // A failing package lookup silently skips that result without using up a slot.
                    try {
                        if (PackageUtils.isPackageInstalled(result.category) && PackageUtils.hasLaunchIntent(result.category)) {
                            bindAppSlot(normalView, index, result.category);
                            displayedPackages[index] = result.category;
                            index++;
                        }
                    } catch (Exception e) {

                    }
                }

                // For example, with two usable apps: if nothing is posted yet, the method cancels
                // and returns. If the notification is already up, slots 2 and 3 are blanked and it
                // is updated with two apps.
                if (index < 4) {
                    if (isCancelled) {
                        cancelNotification();
                        Logger3.logMessage("SmartDockNotificationManager", "推荐过少 只有" + index + "个推荐");
                        return;
                    } else {
                        for (int i = index; i < 4; i++) {
                            bindAppSlot(normalView, i, null);
                        }
                    }
                }

                // Cleared before posting so that later short lists pad rather than cancel.
                // registerListeners does nothing for a listener that is already present.
                isCancelled = false;
                bindHeaderViews(normalView);
                registerListeners();

                // The channel id is the package name, which matches the channel created below.
                // setWhen(0L) and setOngoing give a fixed timestamp and keep the user from swiping
                // the notification away.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext2.getContext())
                        .setChannelId(AppContext2.getContext().getPackageName());
                builder.setSmallIcon(R.mipmap.r)
                        .setContent(normalView).setOngoing(true)
                        .setWhen(0L);

                try {
                    NotificationManager mNotificationManager = (NotificationManager) AppContext2.getContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);

                    String name = AppContext2.getContext().getString(R.string.app_name);
                    // On API 26 and above the channel must exist before notify. Creating it again
                    // with the same id does not add a second channel.
                    if (Build.VERSION.SDK_INT >= 26) {
                        NotificationChannel mChannel = new NotificationChannel(AppContext2.getContext()
                                .getPackageName(), name, NotificationManager.IMPORTANCE_HIGH);
                        mChannel.enableLights(true);
                        mChannel.setLightColor(Color.RED);
                        mChannel.setShowBadge(true);
                        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        mNotificationManager.createNotificationChannel(mChannel);
                    }
                    // Any failure while posting is swallowed, and isCancelled stays false.
                    mNotificationManager.notify(NOTIFICATION_ID, builder.build());
                } catch (Exception e) {

                }
            }
        });
    }

    private void registerListeners() {
        // Each listener is created only while its field is null, so repeated shows do not register
        // duplicates.
        if (packageRemovedReceiver == null) {
            packageRemovedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Package broadcasts carry a package: URI whose scheme-specific part is the
                    // package name. The notification is rebuilt only if that package is in a slot.
                    String packageName = intent.getData().getSchemeSpecificPart();
                    if (!TextUtils.isEmpty(packageName)) {
                        for (int i = 0; i < 4; i++) {
                            if (TextUtils.equals(displayedPackages[i], packageName)) {
                                showNotification();
                                break;
                            }
                        }
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Without the package data scheme, the filter would not match these broadcasts,
            // because they carry data URIs.
            intentFilter.addDataScheme("package");

            AppContext2.getContext().registerReceiver(packageRemovedReceiver, intentFilter);
        }

        if (languageObserver == null) {
            // A null handler means onChange runs on a binder thread instead of a Looper. Any
            // change to the stored language key rebuilds the notification.
            languageObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    showNotification();
                }
            };
            InterProcessPreferences.registerObserver(languageObserver, "optimizer_setting_language", "PREF_KEY_LANGUAGE_COUNTRY");
        }
    }

    /**
     * Removes the notification and releases both listeners. On API 26 and above it also creates
     * the channel. Afterwards isCancelled is true, so the next short prediction list cancels
     * instead of padding.
     */
    private void cancelNotification() {
        NotificationManager mNotificationManager = (NotificationManager) AppContext2.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        String name = AppContext2.getContext().getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel mChannel = new NotificationChannel(AppContext2.getContext()
                    .getPackageName(), name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        if (packageRemovedReceiver != null) {
            AppContext2.getContext().unregisterReceiver(packageRemovedReceiver);
            packageRemovedReceiver = null;
        }

        if (languageObserver != null) {
            InterProcessPreferences.unregisterObserver(languageObserver);
            languageObserver = null;
        }
        this.isCancelled = true;
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    private void bindHeaderViews(RemoteViews normalView) {
        // Both header bitmaps are scaled to the same small-icon width and height.
        final int smallicon_x = (int) AppContext2.getContext().getResources()
                .getDimensionPixelSize(R.dimen.om);

        final int smallicon_y = (int) AppContext2.getContext().getResources()
                .getDimensionPixelSize(R.dimen.ol);

        Drawable smallicon = AppContext2.getContext().getResources().getDrawable(R.mipmap.r);

        normalView.setTextViewText(R.id.ak4, AppContext2.getContext().getString(R.string.a0d));
        normalView.setImageViewBitmap(R.id.ak5, ResourceUtils.drawableToBitmap2(smallicon, smallicon_x, smallicon_y));

        // The header targets use request code 0 and no package. Their distinct actions keep their
        // PendingIntents apart.
        normalView.setOnClickPendingIntent(R.id.aed, createActionIntent(ACTION_CLICK_HOME, 0, null));

        Drawable flush = AppContext2.getContext().getResources().getDrawable(R.drawable.lr);
        normalView.setImageViewBitmap(R.id.b30, ResourceUtils.drawableToBitmap2(flush, smallicon_x, smallicon_y));

        normalView.setOnClickPendingIntent(R.id.b35, createActionIntent(ACTION_CLICK_CLOSE, 0, null));
    }

    private void bindAppSlot(RemoteViews normalView, int slotIndex, String packageName) {
        // An empty or null package clears the label, icon and click target, so a padded slot shows
        // nothing and does nothing. Errors are printed, and the slot stays as far as it got.
        if (TextUtils.isEmpty(packageName)) {
            try {
                normalView.setTextViewText(notificationViewIds[slotIndex][1], "");
                normalView.setImageViewBitmap(notificationViewIds[slotIndex][2], null);
                normalView.setOnClickPendingIntent(notificationViewIds[slotIndex][0], null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                PackageManager pm = AppContext2.getContext().getPackageManager();
                // The request code is the slot index. Extras do not make PendingIntents distinct,
                // so without it FLAG_CANCEL_CURRENT would void one slot's intent when the next
                // slot is bound.
                normalView.setOnClickPendingIntent(notificationViewIds[slotIndex][0], createActionIntent(ACTION_CLICK_ICON, slotIndex, packageName));
                normalView.setTextViewText(notificationViewIds[slotIndex][1], AppNameProvider.getInstance().getAppName(packageName));


                // getDimension returns a float, and the cast truncates it to whole pixels.
                int icon_x = (int) AppContext2.getContext().getResources().getDimension(R.dimen.od);

                int icon_y = (int) AppContext2.getContext().getResources().getDimension(R.dimen.oc);

                normalView.setImageViewBitmap(notificationViewIds[slotIndex][2], ResourceUtils.drawableToBitmap2(pm.getApplicationIcon(packageName), icon_x, icon_y));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The package is set explicitly, so only this app receives the broadcast. FLAG_CANCEL_CURRENT
     * cancels any matching earlier PendingIntent, so the new extra takes effect.
     */
    private PendingIntent createActionIntent(String action, int position, String packageName) {
        Intent intent = new Intent(action);
        intent.setPackage(AppContext2.getContext().getPackageName());
        intent.putExtra(EXTRA_KEY_PACKAGE_NAME, packageName);
        return PendingIntent.getBroadcast(AppContext2.getContext(), position, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static class NotificationActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                handleAction(intent);
            }
        }

        /**
         * Each branch first sends ACTION_CLOSE_SYSTEM_DIALOGS to collapse the notification shade.
         * It then opens its target right away if the user is present. Otherwise it registers
         * deferred content and opens the lock screen activity. The event is tracked whether or not
         * the launch succeeds.
         */
        private void handleAction(Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            String packageName = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME);
            switch (action) {
                case ACTION_CLICK_HOME:
                    AppContext2.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                    Intent i = new Intent(AppContext2.getContext(), HomeActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the
                    // application context, not from an activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    try {
                        if (UserPresentProvider.isUserPresented()) {
                            AppContext2.getContext().startActivity(i);

                        } else {
                            UserPresentProvider.registerDynamicContent(new SmartDockUserPresentDynamicContent(1));
                            launchLockScreen();
                        }
                    } catch (Exception ex) {
                        Logger3.logMessage("NotificationBroadcastReceiver", "点击home打开main错误" + ex);
                    }

                    EventTracker.trackEvent("SmartDock_NotiBar_MSIcon_Clicked");
                    break;
                case ACTION_CLICK_ICON:
                    AppContext2.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    PackageManager mPackageManager = AppContext2.getContext().getPackageManager();
                    // If the app no longer has a launch intent, nothing opens but the click is
                    // still tracked.
                    Intent mainIntent = mPackageManager.getLaunchIntentForPackage(packageName);

                    if (mainIntent != null) {
                        try {
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            if (UserPresentProvider.isUserPresented()) {
                                AppContext2.getContext().startActivity(mainIntent);

                            } else {
                                UserPresentProvider.registerDynamicContent(new SmartDockUserPresentDynamicContent(2, packageName));
                                launchLockScreen();
                            }

                        } catch (Exception ex) {
                            Logger3.logMessage("NotificationBroadcastReceiver", "点击icon打开程序外程序错误" + ex);
                        }
                    }

                    EventTracker.trackEvent("SmartDock_NotiBar_Icon_Clicked");

                    break;
                case ACTION_CLICK_CLOSE:
                    AppContext2.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    Intent intentSetting = new Intent(AppContext2.getContext(), SmartDockSettingsActivity.class);
                    intentSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);


                    try {
                        if (UserPresentProvider.isUserPresented()) {
                            AppContext2.getContext().startActivity(intentSetting);

                        } else {
                            UserPresentProvider.registerDynamicContent(new SmartDockUserPresentDynamicContent(3));
                            launchLockScreen();
                        }

                    } catch (Exception ex) {
                        Logger3.logMessage("NotificationBroadcastReceiver", "点击close打开setting错误" + ex);
                    }

                    EventTracker.trackEvent("SmartDock_NotiBar_X_Clicked");
                    break;
            }
        }

        private void launchLockScreen() {
            // All three branches share this when the user is not present. It starts from the
            // application context, so it needs the new-task flag.
            Intent i = new Intent(AppContext2.getContext(), LockScreenActivity2.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            AppContext2.getContext().startActivity(i);
        }

    }
}
