package com.selrotor.booster;

import android.net.TrafficStats;

import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppUsageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One reading of the traffic counters. What each app (by its uid) spent since the last reading
 * is added to its daily use. The reading's ExtraInfo tells the state the device was in over that
 * time: on mobile data alone, what the apps spent is recorded as their mobile usage; all mobile
 * data no app can be named for is recorded under "".
 */
public class AppUsageTask implements Runnable {
    /** The device-wide mobile counter is kept in the snapshot under this key, no uid's. */
    private static final int MOBILE_TOTAL_KEY = Integer.MIN_VALUE;

    private final HSAppFilter filter;
    private final UsageDatabase.ExtraInfo info;
    private List<HSAppUsageInfo> apps = new ArrayList<>();
    private long mobileTraffic;

    AppUsageTask(HSAppFilter filter, UsageDatabase.ExtraInfo info) {
        this.filter = filter;
        this.info = info;
    }

    @Override
    public void run() {
        // Readings of both monitors share the stored counters, so they take turns.
        synchronized (AppUsageTask.class) {
            read();
        }
    }

    private void read() {
        UsageDatabase database = UsageDatabase.getInstance();
        Map<Integer, String> packageByUid = HandlerUtils.getPackagesByUid();
        Map<Integer, Long> counters = new HashMap<>();
        for (Integer uid : packageByUid.keySet()) {
            long rx = TrafficStats.getUidRxBytes(uid);
            long tx = TrafficStats.getUidTxBytes(uid);
            if (rx != TrafficStats.UNSUPPORTED && tx != TrafficStats.UNSUPPORTED) {
                counters.put(uid, rx + tx);
            }
        }
        long mobileRx = TrafficStats.getMobileRxBytes();
        long mobileTx = TrafficStats.getMobileTxBytes();
        if (mobileRx != TrafficStats.UNSUPPORTED && mobileTx != TrafficStats.UNSUPPORTED) {
            counters.put(MOBILE_TOTAL_KEY, mobileRx + mobileTx);
        }

        Map<Integer, Long> previous = database.getTrafficSnapshot();
        // The counters start from zero at boot, so on a first reading the stored ones may be from
        // before a reboot: they only become the new base.
        if (!info.isFirstRun()) {
            Map<String, Long> spentByPackage = new HashMap<>();
            long spentByApps = 0;
            for (Map.Entry<Integer, Long> entry : counters.entrySet()) {
                Long before = previous.get(entry.getKey());
                if (entry.getKey() == MOBILE_TOTAL_KEY || before == null || entry.getValue() <= before) {
                    continue;
                }
                long spent = entry.getValue() - before;
                String packageName = packageByUid.get(entry.getKey());
                spentByPackage.put(packageName, spent);
                spentByApps += spent;
                database.addDailyTraffic(packageName, spent);
            }
            Long mobileNow = counters.get(MOBILE_TOTAL_KEY);
            Long mobileBefore = previous.get(MOBILE_TOTAL_KEY);
            long mobileSpent = mobileNow != null && mobileBefore != null && mobileNow > mobileBefore ? mobileNow - mobileBefore : 0;
            if (info.isMobileOnly) {
                for (Map.Entry<String, Long> entry : spentByPackage.entrySet()) {
                    database.addMobileUsage(entry.getKey(), entry.getValue(), info.isBackground);
                }
                for (HSAppUsageInfo app : AppInfoList.getApps(HSAppUsageInfo.class, filter)) {
                    if (spentByPackage.containsKey(app.getPackageName())) {
                        apps.add(app);
                    }
                }
                mobileTraffic = Math.max(spentByApps, mobileSpent);
                if (mobileSpent > spentByApps) {
                    database.addMobileUsage("", mobileSpent - spentByApps, info.isBackground);
                }
            } else if (mobileSpent > 0) {
                // Mobile data spent while the device was partly on another network: the total
                // counts for the data plan, though no app can be named for it.
                database.addMobileUsage("", mobileSpent, info.isBackground);
                mobileTraffic = mobileSpent;
            }
        }
        database.saveTrafficSnapshot(counters);
    }

    /** The apps that spent mobile data since the last reading. */
    List<HSAppUsageInfo> getApps() {
        return apps;
    }

    /** Mobile bytes spent since the last reading. */
    long getMobileTraffic() {
        return mobileTraffic;
    }

    /** Told on the thread that started the reading. */
    public interface Callback {
        void onUsageLoaded(List<HSAppUsageInfo> apps, long totalTraffic);

        void onError(int errorCode, String reason);
    }
}
