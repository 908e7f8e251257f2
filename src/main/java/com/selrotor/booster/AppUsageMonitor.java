package com.selrotor.booster;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.DateUtils;

import com.tormerio.device.common.HSAppUsageInfo;

import java.util.List;

/**
 * Takes a traffic reading (AppUsageTask) every hour while it is on, so the daily use that the app
 * scores are built from (PackageScoreQuery) keeps growing between the mobile monitor's readings.
 * Being on is remembered across restarts of the process.
 */
public class AppUsageMonitor {
    private static final long READING_INTERVAL = DateUtils.HOUR_IN_MILLIS;

    private final Handler handler;
    private boolean monitoring;
    private boolean firstReading = true;

    private AppUsageMonitor() {
        HandlerThread thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        handler = new Handler(thread.getLooper());
        if (prefs().getBoolean("AppUsage_Monitor_Enable", false)) {
            startMonitoring();
        }
    }

    public static AppUsageMonitor getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void startMonitoring() {
        prefs().putBoolean("AppUsage_Monitor_Enable", true);
        if (!monitoring) {
            monitoring = true;
            handler.post(reading);
        }
    }

    public synchronized void stopMonitoring() {
        prefs().putBoolean("AppUsage_Monitor_Enable", false);
        monitoring = false;
        handler.removeCallbacks(reading);
    }

    private final Runnable reading = new Runnable() {
        @Override
        public void run() {
            AppUsageFetcher fetcher = new AppUsageFetcher();
            fetcher.setListener(new AppUsageTask.Callback() {
                @Override
                public void onUsageLoaded(List<HSAppUsageInfo> apps, long totalTraffic) {
                    scheduleNext();
                }

                @Override
                public void onError(int errorCode, String reason) {
                    scheduleNext();
                }
            });
            UsageDatabase.ExtraInfo info = new UsageDatabase.ExtraInfo(!HandlerUtils.isForeground(), HandlerUtils.isMobileOnly());
            info.setFirstRun(firstReading);
            firstReading = false;
            fetcher.start(null, info);
        }
    };

    private synchronized void scheduleNext() {
        if (monitoring) {
            handler.postDelayed(reading, READING_INTERVAL);
        }
    }

    private InterProcessPreferences prefs() {
        return InterProcessPreferences.create(AppContextHolder.getContext(), "AppUsageMonitor");
    }

    private static class Holder {
        private static final AppUsageMonitor INSTANCE = new AppUsageMonitor();
    }
}
