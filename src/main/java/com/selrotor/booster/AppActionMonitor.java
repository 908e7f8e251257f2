package com.selrotor.booster;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * Work-process watcher of app uninstalls: hands each one to PackageRemovedReceiver, which clears
 * the removed app's records. Registered at run time, as apps targeting Android 8 and later get
 * no package broadcasts through manifest receivers.
 */
public class AppActionMonitor {
    private static AppActionMonitor instance;

    public static synchronized AppActionMonitor getInstance() {
        if (instance == null) {
            instance = new AppActionMonitor();
        }
        return instance;
    }

    private AppActionMonitor() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        AppContext2.getContext().registerReceiver(new PackageRemovedReceiver(), filter);
    }
}
