/*
 * Singleton entry point for mobile data usage. Start, threshold and total requests go as named
 * method calls to AppUsageProvider through ProviderCaller2. Per-app results come from local tasks
 * instead: an AppUsageScanner for app usage and a fresh MobileUsageQueryTask for mobile usage over
 * a time range. Shared state is the app filter used by filtered scans and the one current scanner.
 * Results reach the listener interfaces declared at the bottom, optionally posted through a
 * caller-supplied Handler.
 */
package com.selrotor.booster;

import android.os.Bundle;
import android.os.Handler;

import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.monitor.usage.HSAppMobileUsageInfo;
import com.tormerio.device.monitor.usage.query.AppUsageProvider;

import java.util.ArrayList;
import java.util.List;

public class MobileUsageManager {

    /**
     * Only the latest scanner is held, and startMonitoring cancels it if it is still scanning
     * before replacing it.
     */
    private AppUsageScanner mobileMonitorTask;
    /**
     * Used by filtered scans; never null, because the constructor and setAppFilter both fall back
     * to a fresh HSAppFilter.
     */
    private HSAppFilter appFilter;

    //SINGLETON
    //==============================================================================================
    static class MobileSingletonHolder {
        /**
         * Holder idiom: the instance is created when the holder class is first loaded, on the
         * first getInstance call, and JVM class initialization makes that happen once.
         */
        private static final MobileUsageManager instance = new MobileUsageManager();
    }

    private MobileUsageManager() {
        this.appFilter = new HSAppFilter();
    }

    public static MobileUsageManager getInstance() {
        return MobileSingletonHolder.instance;
    }
    //==============================================================================================


    public void setAppFilter(HSAppFilter appFilter) {
        // Passing null resets to a default filter instead of storing null.
        this.appFilter = appFilter != null ? appFilter : new HSAppFilter();
    }

    public synchronized void startMobileMonitor() {
        // The returned Bundle is ignored, so the caller gets no confirmation that the monitor
        // started.
        ProviderCaller2.callProvider(ProviderUriBuilder.build(AppUsageProvider.class), "START_MOBILE_MONITOR", null, null);
    }

    public synchronized void startMobileStealMonitor() {
        ProviderCaller2.callProvider(ProviderUriBuilder.build(AppUsageProvider.class), "START_MOBILE_STEAL_MONITOR", null, null);
    }

    public synchronized void startThresholdMonitor(int startDateInMonth, long thresholdBytes) {
        Bundle bundle = new Bundle();
        // The start day and byte threshold travel in the extras Bundle under these exact key
        // strings.
        bundle.putInt("startDateInMonth", startDateInMonth);
        bundle.putLong("thresholdBytes", thresholdBytes);

        ProviderCaller2.callProvider(ProviderUriBuilder.build(AppUsageProvider.class), "START_MOBILE_THRESHOLD", null, bundle);
    }

    public synchronized void startMonitoring(AppUsageListener listener) {
        // Convenience form: a filtered scan with results delivered without a Handler.
        startMonitoring(true, listener, null);
    }

    public synchronized void startMonitoring(boolean filtered, AppUsageListener listener, Handler handler) {

        // A scan still in progress is cancelled so the replaced scanner does not keep running
        // untracked.
        if (mobileMonitorTask != null && mobileMonitorTask.isScanning()) {
            mobileMonitorTask.cancelScan();
        }

        mobileMonitorTask = new AppUsageScanner();

        // The listener is attached before startScan, so it is registered by the time scanning
        // begins.
        mobileMonitorTask.addListener(listener, handler);
        mobileMonitorTask.startScan(filtered, appFilter);

    }

    /**
     * query unfiltered mobile usage in [startTime, endTime]
     */
    public synchronized void queryMobileUsage(long startTime, long endTime, MobileUsageListener listener, Handler handler) {
        // Same path as the filtered overloads, differing only in filtered=false.
        runMobileUsageQuery(null, startTime, endTime, false, listener, handler);
    }

    /**
     * query filtered mobile usage in [startTime, endTime]
     */
    public synchronized void queryMobileUsage(long startTime, long endTime, MobileUsageListener listener) {
        // Delegates with a null Handler.
        queryMobileUsageFiltered(startTime, endTime, listener, null);
    }

    /**
     * query filtered mobile usage in [startTime, endTime]
     */
    public synchronized void queryMobileUsageFiltered(long startTime, long endTime,MobileUsageListener listener, Handler handler) {
        runMobileUsageQuery(null, startTime, endTime, true, listener, handler);
    }

    public long getMobileUsageTotal(long startTime, long endTime) {
        Bundle bundle = new Bundle();
        bundle.putLong("startTime", startTime);
        bundle.putLong("endTime", endTime);

        Bundle result = ProviderCaller2.callProvider(ProviderUriBuilder.build(AppUsageProvider.class),
                "GET_MOBILE_USAGE_TOTAL", null, bundle);
        // A null provider result maps to 0, so a failed call reads the same as zero usage. The
        // value is stored under the method name as its key.
        return result == null ? 0 : result.getLong("GET_MOBILE_USAGE_TOTAL");
    }

    public void getMobileUsageTotalAsync(final long startTime, final long endTime, final UsageTotalCallback callback) {
        // Each call starts a new plain thread that blocks on the provider call. The callback runs
        // on that thread, not the caller's, and is skipped when null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long usage = getMobileUsageTotal(startTime, endTime);
                if (callback != null) {
                    callback.onTotal(usage);
                }
            }
        }).start();
    }

    private synchronized void runMobileUsageQuery(ArrayList<String> pkgList, long startTime, long endTime,
             boolean filtered, MobileUsageListener listener, Handler handler) {
        // Each query gets its own task, so overlapping queries share no state. execute receives
        // the package list, range and filter flag in that order.
        MobileUsageQueryTask mobileUsageQueryTask = new MobileUsageQueryTask();
        mobileUsageQueryTask.setListener(listener, handler);
        mobileUsageQueryTask.execute(pkgList, startTime, endTime, filtered);
    }




    //LISTENER
    //==============================================================================================
    public interface MobileUsageListener {
        /**
         * Delivers per-app entries together with a total value.
         */
        void onUsageLoaded(List<HSAppMobileUsageInfo> entries, long total);

        void onError(int errCode, String errMsg);
    }

    public interface AppUsageListener {
        void onAppUsageLoaded(List<HSAppUsageInfo> entries);

        void onError(int errCode, String errMsg);
    }

    public interface UsageTotalCallback {
        void onTotal(long total);
    }
    //==============================================================================================


}
