package com.selrotor.booster;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the first screen of each feature. The home cards, the Advanced tab, the sidebar and
 * HomeActivity's jump extras all launch through here, so a feature opens the same way from every
 * entrance; the several names of one feature are the names its callers use.
 *
 * Feature screens that the home screen does not otherwise reach are started by class name, so the
 * home screen builds and runs without them; each comes with its feature.
 */
public class FeatureLauncher {

    private static final String PACKAGE = "com.selrotor.booster.";

    // Junk clean: the home "clean" card and EXTRA_VALUE_JUNK.
    public static void startJunkClean(Activity activity) {
        // The scan reads shared storage: without access the storage guide asks first, and a grant
        // brings the asking screen back.
        if (!PermissionHelper.hasStoragePermission(activity)) {
            PermissionGuideManager.getInstance().openPermissionRequest(activity, false, null, null);
            return;
        }
        startByName(activity, "JunkScanActivity");
    }

    public static void openCleanFeature(Activity activity) {
        startJunkClean(activity);
    }

    // Memory boost: the home "speed" card and EXTRA_VALUE_MEMORY.
    public static void startMemoryBoost(Activity activity) {
        startByName(activity, "MemoryBoostEntryActivity");
    }

    public static void openSpeedFeature(Activity activity) {
        startMemoryBoost(activity);
    }

    // CPU cooler: EXTRA_VALUE_CPU and the CPU promotion; the done-page cards open the same screen.
    public static void startCpuCooler(Activity activity) {
        startByName(activity, "CpuCoolerActivity");
    }

    // Battery saver: the home scan card, the Advanced tool and EXTRA_VALUE_BATTERY_SAVE.
    public static void startBatterySaver(Activity activity) {
        startByName(activity, "BatterySaverActivity");
    }

    public static void openBatterySaver(Activity activity) {
        startBatterySaver(activity);
    }

    // Security scan: the home logo, EXTRA_VALUE_SECURITY and START_SCAN_WITHOUT_SHOW_MAIN.
    public static void startSecurityScan(Activity activity) {
        startByName(activity, "SecurityScanActivity");
    }

    public static void openLogoFeature(Activity activity) {
        startSecurityScan(activity);
    }

    // File scan ("ScanFile" on the done pages): the home file card, the Advanced tool and the
    // sidebar's "scan files".
    public static void openFileScan(Activity activity) {
        if (!PermissionHelper.hasStoragePermission(activity)) {
            PermissionGuideManager.getInstance().openPermissionRequest(activity, true,
                    activity.getString(R.string.pl), activity.getString(R.string.file_scan_storage_needed));
            return;
        }
        activity.startActivity(new Intent(activity, FileScanActivity.class));
    }

    public static void openFileFeature(Activity activity) {
        openFileScan(activity);
    }

    public static void launchScanFiles(Activity activity) {
        openFileScan(activity);
    }

    // Wi-Fi boost: the home Wi-Fi card, the Advanced tool, the sidebar and EXTRA_VALUE_WIFI_BOOST.
    // The Advanced and sidebar callers check the Wi-Fi connection first; the screen itself ends
    // its scan at once without one.
    public static void startWifiBoost(Activity activity) {
        startByName(activity, "WifiBoostActivity2");
    }

    public static void openWifiFeature(Activity activity) {
        startWifiBoost(activity);
    }

    public static void openWifiBoost(Activity activity) {
        startWifiBoost(activity);
    }

    public static void launchWifiBoost(Activity activity) {
        startWifiBoost(activity);
    }

    // Wi-Fi speed test: the Advanced tool, the sidebar and EXTRA_VALUE_WIFI_SPEED_TEST.
    public static void startWifiSpeedTest(Activity activity) {
        startByName(activity, "WifiSpeedTestActivity");
    }

    public static void openSpeedTest(Activity activity) {
        startWifiSpeedTest(activity);
    }

    public static void launchWifiSpeedTest(Activity activity) {
        startWifiSpeedTest(activity);
    }

    /**
     * Opens the lock list once app lock is set up, else its set-up entrance, as the sidebar does.
     */
    public static void startAppLock(Activity activity) {
        if (LockSettings.isLockEnabled()) {
            activity.startActivity(new Intent(activity, AppLockActivity.class));
        } else {
            startByName(activity, "AppLockEntranceActivity");
        }
    }

    /**
     * Opens the data thieves detail with the list that the jump intent carries.
     */
    public static void startDataThieves(Activity activity, Intent jumpIntent) {
        Intent intent = new Intent(activity, WhoStealDataDetailActivity.class);
        intent.putParcelableArrayListExtra("EXTRA_DETAIL_DATA",
                jumpIntent.getParcelableArrayListExtra("EXTRA_DETAIL_DATA"));
        activity.startActivity(intent);
    }

    private static void startByName(Activity activity, String simpleName) {
        Intent intent = new Intent();
        intent.setClassName(activity, PACKAGE + simpleName);
        activity.startActivity(intent);
    }
}
