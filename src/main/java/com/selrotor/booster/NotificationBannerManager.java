/*
 * Intercepts posted notifications for the notification organizer. A notification from a blocked
 * package, when blocking is enabled, is cancelled and stored as a remind record. When ignoring is
 * enabled, a notification from a package not on the ignored list is cancelled, stored as a record
 * and may raise a toast. Two content observers keep in-memory copies of the blocked and ignored
 * lists in step with the repository. init builds the instance; on API 18+ its constructor
 * registers it as a handler with the organizer service, loads both lists and starts a purge of
 * week-old records. Database writes run on pool threads, and banners are posted back to the main
 * thread.
 */
package com.selrotor.booster;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.bridazo.test.module.notificationcenter.notificationbar.FloatTopBannerWindow;
import com.bridazo.test.module.notificationorganizer.NotificationOrganizerService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@TargetApi(18)
public class NotificationBannerManager implements NotificationOrganizerService.NotificationHandler {

    /**
     * Built with a null handler, so onChange runs on the thread that delivers the change rather
     * than on a looper. It reloads the ignored list by clearing and refilling it.
     */
    private ContentObserver ignoredAppsObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            ignoredApps.clear();
            ignoredApps.addAll(JunkDataRepository.getIgnoredPackages());
        }
    };
    private ContentObserver blockedAppsObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The new list is fetched before clearing, which keeps the gap between clear and
            // addAll short.
            List<String> blocked = JunkDataRepository.getBlockedPackages();
            blockedApps.clear();
            blockedApps.addAll(blocked);
        }
    };
    /**
     * Copy-on-write lists, because the observers rewrite them off the main thread while handle
     * reads them.
     */
    private List<String> ignoredApps = new CopyOnWriteArrayList<>();
    private List<String> blockedApps = new CopyOnWriteArrayList<>();
    /**
     * Created lazily by getBannerWindow, which is reached only from runnables posted to the main
     * looper.
     */
    private FloatTopBannerWindow bannerWindow;

    /**
     * Assigned by init. Each init call builds a fresh manager that registers its own handler and
     * observers.
     */
    private static volatile NotificationBannerManager instance;

    /**
     * NotificationListenerService exists only from API 18, so below that the instance registers
     * nothing and handles nothing.
     */
    private NotificationBannerManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            NotificationServiceToggler.ensureServiceRunning();
            NotificationOrganizerService.addHandler(this);
            // Each register call loads its list and then registers the observer that keeps it
            // current.
            registerIgnoredObserver();
            registerBlockedObserver();
            cleanOldRecords();
            // Only sets a flag here; no migration runs in this constructor.
            if (JunkDataRepository.isUpgradeNeeded()) {
                JunkDataRepository.setPendingUpgrade(true);
            }
        }
    }

    public static void init() {
        instance = new NotificationBannerManager();
    }

    private void registerBlockedObserver() {
        blockedApps.clear();
        blockedApps.addAll(JunkDataRepository.getBlockedPackages());
        // notifyForDescendants is true, so a change to any URI below the blocked-apps URI also
        // triggers a reload.
        AppContext2.getContext().getContentResolver().registerContentObserver(
                JunkDataRepository.getBlockedAppsUri(AppContext2.getContext()), true, blockedAppsObserver);
    }

    private void registerIgnoredObserver() {
        ignoredApps.clear();
        ignoredApps.addAll(JunkDataRepository.getIgnoredPackages());
        AppContext2.getContext().getContentResolver().registerContentObserver(
                JunkDataRepository.getIgnoredAppsUri(AppContext2.getContext()), true, ignoredAppsObserver);
    }

    /**
     * Returns true only when the notification is taken over. Blocking wins: a package on the
     * blocked list with blocking enabled never reaches the ignore branch. With blocking disabled,
     * the same package falls through to the ignore check.
     */
    @Override
    public boolean handle(StatusBarNotification sbn) {
        boolean intercept = false;
        if (blockedApps.contains(sbn.getPackageName()) && JunkDataRepository.isBlockEnabled()) {
            final NotificationInfo info = NotificationOrganizerService.buildInfo(sbn);
            // A notification with neither ticker nor text is left untouched, and handle returns
            // false for it.
            if (!TextUtils.isEmpty(info.ticker) || !TextUtils.isEmpty(info.text)) {
                intercept = true;
                recordAndDismiss(info);
            }
        } else if (!ignoredApps.contains(sbn.getPackageName()) && JunkDataRepository.isIgnoreEnabled()) {
            final NotificationInfo info = NotificationOrganizerService.buildInfo(sbn);
            if (!TextUtils.isEmpty(info.ticker) || !TextUtils.isEmpty(info.text)) {
                intercept = true;
                recordToast(info);
            }
        }
        return intercept;
    }

    /**
     * Deletes records whose post_time is older than seven days. This runs on a minimum-priority
     * thread so construction doesn't wait on the provider.
     */
    private void cleanOldRecords() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cutoff is passed as a string bind argument for post_time.
                    AppContext2.getContext().getContentResolver().delete(
                            JunkDataRepository.getRecordsUri(AppContext2.getContext()),
                            "post_time<?",
                            new String[]{String.valueOf(DateFormatUtils.daysAgoMillis(7))});
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Cancels the posted notification, then stores it in the remind records table. If reminding is
     * enabled, it then shows the banner with true.
     */
    @TargetApi(18)
    private void recordAndDismiss(final NotificationInfo info) {
        // When the listener service instance is null, cancelling is skipped, but the record is
        // still written.
        if (NotificationOrganizerService.getInstance() != null) {
            try {
                // From Lollipop on, a non-empty info.title is passed alone as the cancel argument.
                // Otherwise tag, package name and flags are passed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && !TextUtils.isEmpty(info.title)) {
                    NotificationOrganizerService.getInstance().cancelNotification(info.title);
                } else {
                    NotificationOrganizerService.getInstance().cancelNotification(info.tag,
                            info.packageName, info.flags);
                }
            } catch (Exception e) {
                // Any exception from cancelling is printed and swallowed, so the record below is
                // still written.
                e.printStackTrace();
            }
        }

        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Both status columns start at 0. package_name takes info.tag and title takes the
                // ticker.
                ContentValues values = new ContentValues();
                values.put("notification_remind_status", 0);
                values.put("package_name", info.tag);
                values.put("title", info.ticker);
                values.put("text", info.text);
                values.put("post_time", info.postTime);
                values.put("notification_read_status", 0);

                Uri uri = null;
                try {
                    uri = AppContext2.getContext().getContentResolver().insert(
                            JunkDataRepository.getRemindRecordsUri(AppContext2.getContext()),
                            values);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                if (uri != null) {
                    // When the parsed id is -1, info.notificationId keeps its previous value.
                    long id = ContentUris.parseId(uri);
                    if (id != -1) {
                        info.notificationId = id;
                    }
                    // The record is kept even when reminding is off; only the banner is skipped.
                    if (!JunkDataRepository.isRemindEnabled()) {
                        return;
                    }
                    // The banner window is touched only on the main thread, which also keeps the
                    // lazy creation in getBannerWindow single-threaded.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            getBannerWindow().show(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Does the same cancel step as recordAndDismiss, but without a try/catch. Then it may show a
     * rate-limited toast, and finally it inserts into the records table on a pool thread, which
     * may show the banner with false.
     */
    @TargetApi(18)
    private void recordToast(final NotificationInfo info) {
        if (NotificationOrganizerService.getInstance() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && !TextUtils.isEmpty(info.title)) {
                NotificationOrganizerService.getInstance().cancelNotification(info.title);
            } else {
                NotificationOrganizerService.getInstance().cancelNotification(info.tag,
                        info.packageName, info.flags);
            }
        }

        //判断时间是否超过规定的时间,并记录报出Toast的时间
        Bundle result = ProviderCaller2.callProvider(
                JunkDataRepository.getProviderUri(AppContext2.getContext()),
                "METHOD_GET_LAST_MAKING_TOAST_TIME",
                null, null);
        // No toast appears and no time is stored when the provider returns null or has no stored
        // time (-1).
        if (result != null) {
            long lastMakingToastTimeMillis = result.getLong("EXTRA_KEY_TIME_MILLIS", -1);
            if (lastMakingToastTimeMillis != -1) {
                // The gap is a remote value in seconds, default 10. With 10, a toast comes only if
                // more than 10000 ms have passed since the stored time. The new time is stored
                // before the toast is posted.
                if (System.currentTimeMillis() - lastMakingToastTimeMillis
                        > RemoteConfig.getInt(10, new String[]{"Application", "Modules", "NotificationCenter", "ToastGap"}) * 1000) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("EXTRA_KEY_TIME_MILLIS", System.currentTimeMillis());
                    ProviderCaller2.callProvider(
                            JunkDataRepository.getProviderUri(AppContext2.getContext()),
                            "METHOD_SET_LAST_MAKING_TOAST_TIME",
                            null, bundle);
                    //显示Toast
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            NotificationUtils.showToast(info.tag);
                        }
                    });
                }
            }
        }

        // Runs after the toast decision, whatever its outcome. The insert goes to the records
        // table, not the remind table.
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("package_name", info.tag);
                values.put("title", info.ticker);
                values.put("text", info.text);
                values.put("post_time", info.postTime);

                Uri uri = null;
                try {
                    uri = AppContext2.getContext().getContentResolver().insert(
                            JunkDataRepository.getRecordsUri(AppContext2.getContext()),
                            values);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                if (uri != null) {
                    long id = ContentUris.parseId(uri);
                    if (id != -1) {
                        info.notificationId = id;
                    }
                    // Counts the records that share the tag of the first record returned by
                    // getRecords(false). An empty result leaves the count at 0.
                    List<NotificationInfo> notificationsInBar = JunkDataRepository.getRecords(false);
                    int count = 0;
                    if (!notificationsInBar.isEmpty()) {
                        String packageName = notificationsInBar.get(0).tag;
                        for (NotificationInfo notificationInfo : notificationsInBar) {
                            if (TextUtils.equals(packageName, notificationInfo.tag)) {
                                count++;
                            }
                        }
                    }

                    if (!JunkDataRepository.isRemindEnabled()) {
                        return;
                    }
                    // banner only for a package's first record and every fourth one
                    if (count != 1 && (count % 4) != 0) {
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            getBannerWindow().show(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Not synchronized; every caller shown reaches it through a main-looper post.
     */
    private FloatTopBannerWindow getBannerWindow() {
        if (bannerWindow == null) {
            bannerWindow = new FloatTopBannerWindow(AppContext2.getContext());
        }
        return bannerWindow;
    }
}
