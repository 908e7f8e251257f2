/*
 * Collects package names for the security report notification and reposts the notification with
 * the full list after each addition. The list is emptied when the cancel action is broadcast,
 * which both the notification's delete intent and SecurityReportActivity send. The receiver is
 * registered when the singleton is first created.
 */
package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SecurityReportTracker {
    private static volatile SecurityReportTracker instance;

    /**
     * Copy-on-write, so a caller iterating the list sees a fixed snapshot while packages are added
     * or the receiver clears it.
     */
    private List<CharSequence> notifiedApps = new CopyOnWriteArrayList<>();

    public static SecurityReportTracker getInstance() {
        if (instance == null) {
            synchronized (SecurityReportTracker.class) {
                if (instance == null) {
                    instance = new SecurityReportTracker();
                }
            }
        }
        return instance;
    }

    private SecurityReportTracker() {
        AppContext2.getContext().registerReceiver(clearReceiver, new IntentFilter("ACTION_CANCEL_SECURITY_REPORT_NOTIFICATION"));
    }

    public void addPackage(String packageName) {
        // A package already in the list is not added again, but the notification is still
        // reposted.
        if (!notifiedApps.contains(packageName)) {
            notifiedApps.add(packageName);
        }
        SecurityReportNotifier.showSafeAppNotification(notifiedApps);
    }

    private BroadcastReceiver clearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_CANCEL_SECURITY_REPORT_NOTIFICATION".equals(intent.getAction())) {
                notifiedApps.clear();
            }
        }
    };
}
