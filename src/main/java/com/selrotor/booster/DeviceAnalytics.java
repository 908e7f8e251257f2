/*
 * Collects device facts on a low-priority background thread and sends them as analytics events.
 * The hardware snapshot covers memory, storage, screen size and type, memory usage buckets and
 * lock security. It is sent once, guarded by a flag in the "optimizer_analytics" preferences that
 * is set only after the event is logged. The same run then checks whether any package listed in
 * the remote "OtherApps" config, other than this app, is installed, and logs one event if so.
 * recordInstallationDate stores the current time in "optimizer_app_info", but only when AdsSwitch
 * reports enabled.
 */
package com.selrotor.booster;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DeviceAnalytics {

    public static void reportInBackground() {
        Thread backgroundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_analytics");
                boolean hasRecord = prefs.getBoolean("PREF_KEY_HAVE_RECORD_HARDWARE_INFO", false);

                if (!hasRecord) {
                    long memorySize = MemoryUtils.readTotalMemory();
                    Map<String, String> hardwareInfo = new HashMap<>();
                    hardwareInfo.put("Memory_Size", formatMemorySize(memorySize));
                    long storageSize = StorageUtils.getExternalTotalSpace();
                    hardwareInfo.put("Storage_Size", formatMemorySize(storageSize));
                    hardwareInfo.put("Resolution", String.format(Locale.ENGLISH, "%d * %d", StorageUtils.getScreenHeight(), StorageUtils.getScreenWidth()));

                    // Used fraction of RAM is (total - available) / total. For example, 4 GB total
                    // with 1 GB available gives 0.75, reported as "70%-80%".
                    float memoryRatio = (memorySize - MemoryUtils.queryAvailableMemory()) * 1.0f / memorySize;
                    hardwareInfo.put("Memory_Ratio", formatMemoryRatio(memoryRatio));

                    // An empty suffix matches the process whose name equals the package name. Its
                    // PSS in bytes divided by total RAM gives this app's share.
                    float productMemoryRatio = getProcessMemory("") * 1.0f / memorySize;
                    hardwareInfo.put("Product_Memory_Ratio", formatMemoryRatio(productMemoryRatio));

                    hardwareInfo.put("Screen_Type", isTablet() ? "Tablet" : "Phone");

                    // isKeyguardSecure exists only from Jelly Bean, so older devices send no
                    // Screen_Lock_Type.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        hardwareInfo.put("Screen_Lock_Type", ((KeyguardManager) AppContext2.getContext().getSystemService(Context
                                .KEYGUARD_SERVICE)).isKeyguardSecure() ? "Lock" : "UnLock");
                    }

                    EventLogger.logEvent("Device_Info", hardwareInfo);
                    // The flag is set after logging, so a crash before this line leads to another
                    // attempt on the next run.
                    prefs.putBoolean("PREF_KEY_HAVE_RECORD_HARDWARE_INFO", true);
                }

                InterProcessPreferences sPrefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_app_info");
                long installationDate = sPrefs.getLong("PREF_KEY_INSTALLATION_DATE", -1L);
                if (installationDate > 0) {
                    long days = (System.currentTimeMillis() - installationDate) / TimeUnit.DAYS.toMillis(1);
                }
                // Log event OtherApps
                List<String> otherApps = (List<String>) RemoteConfig.getList("Application", "OtherApps");
                // The search stops at the first configured package found installed, so the event
                // is logged at most once per run. This app's own package is skipped.
                if (otherApps != null) {
                    List<PackageInfo> packageInfos = AppContext2.getContext().getPackageManager().getInstalledPackages(0);
                    if (packageInfos == null) {
                        return;
                    }
                    try {
                        for (String packege : otherApps) {
                            if (TextUtils.equals(packege, AppContext2.getContext().getPackageName())) {
                                continue;
                            }
                            for (PackageInfo info : packageInfos) {
                                if (TextUtils.equals(packege, info.packageName)) {
                                    EventLogger.logEvent("If_Include_OtherApps");
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        // Minimum priority lets this reporting yield to other threads.
        backgroundThread.setPriority(Thread.MIN_PRIORITY);
        backgroundThread.start();
    }

    public static void recordInstallationDate() {
        if (AdsSwitch.isEnabled()) {
            InterProcessPreferences sPrefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_app_info");
            sPrefs.putLong("PREF_KEY_INSTALLATION_DATE", System.currentTimeMillis());
        }
    }

    /**
     * 给 size 上报用的，格式化内存或者手机存储大小，当值大于 2G 时候是整数
     */
    private static String formatMemorySize(long memorySize) {
        // Bytes are converted to GiB in 1024 steps. 1610612736 bytes gives 1.5, printed as
        // "1.5GB", and 3.7 prints "3GB" because the cast truncates.
        float size = memorySize / 1024f / 1024f / 1024f;
        if (size > 2f) {
            return String.format(Locale.ENGLISH, "%dGB", (int) size);
        } else {
            return String.format(Locale.ENGLISH, "%.1fGB", size);
        }
    }

    private static String formatMemoryRatio(float memoryRatio) {
        // The ratio is truncated to a whole percent, then bucketed by tens from 10 up. 0.47 gives
        // "40%-50%" and 0.07 gives "7%".
        int percent = (int) (memoryRatio * 100);
        if (percent < 10) {
            return percent + "%";
        } else {
            return percent / 10 * 10 + "%-" + (percent / 10 * 10 + 10) + "%";
        }
    }

    private static boolean isTablet() {
        // Large and extra-large screen size classes count as tablets.
        return (AppContext2.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Finds the running process named package name plus subProcess and returns its total PSS,
     * converted from kilobytes to bytes. Returns 0 when that process isn't listed or no memory
     * info comes back.
     */
    private static long getProcessMemory(String subProcess) {
        long importanceTotal = 0;
        ActivityManager activityManager =
                (ActivityManager) AppContext2.getContext().getSystemService(Context
                        .ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processList = activityManager
                    .getRunningAppProcesses();
            if (processList != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
                    if ((AppContext2.getContext().getPackageName() + subProcess).equals(processInfo.processName)) {
                        android.os.Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{processInfo.pid});
                        if (memInfo != null) {
                            importanceTotal = memInfo[0].getTotalPss() * 1024;
                            break;
                        }
                    }
                }
            }
        }
        return importanceTotal;
    }
}
