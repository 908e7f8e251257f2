/*
 * Tracks charging sessions from battery state events and decides when a charging report should be
 * shown. A single instance, created on first getInstance, listens to BatteryMonitor and keeps a
 * session with its start time, start level and first full time. Unplugging turns a long enough
 * session into a pending report. prepareReport picks a due report, live or pending, into
 * readyReport. showPendingReport then schedules ShowReportTask, which records the show time and
 * launches the report screen. That stored time, shared across processes, limits reports to one per
 * thirty minutes.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.os.Handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class ChargingReportManager {

    private static long getMinChargeDurationMillis() {
        return 5 * 60 * 1000; // 5 minutes
    }

    private static long getMinIntervalMillis() {
        return 30 * 60 * 1000; // 30 minutes
    }

    /**
     * Seconds per percent from remote config. The 1000L factor makes the product long; a value of
     * 180 becomes 180000 ms.
     */
    public static long getSlowThresholdMillis() {
        return RemoteConfig.getInt(180,
                new String[]{"Application", "Modules", "BatteryMonitor", "Report", "StatusSlowThresholdSecondPerPercent"}) * 1000L;
    }

    public static long getOverChargeThresholdMillis() {
        return RemoteConfig.getInt(900,
                new String[]{"Application", "Modules", "BatteryMonitor", "Report", "StatusOverChargeThresholdSecond"}) * 1000L;
    }

    /**
     * Already in milliseconds, so unlike the two thresholds above it is not scaled.
     */
    private static long getWindowShowDelayMillis() {
        return RemoteConfig.getInt(0,
                new String[]{"Application", "Modules", "BatteryMonitor", "Report", "WindowShowDelayMillis"});
    }

    private final ChargingSession session = new ChargingSession();

    private ChargingReport pendingReport;
    private ChargingReport readyReport;

    /**
     * new Handler() binds to the looper of the thread that first calls getInstance; showTask is
     * posted there.
     */
    private Handler handler = new Handler();
    private ShowReportTask showTask = new ShowReportTask();

    /**
     * chargeState: -1 unknown, 0 not charging, 1 charging. fullChargeState: 1 once full was
     * recorded for the current session, 0 after unplugging.
     */
    private int chargeState = -1;
    private int fullChargeState = -1;

    /**
     * Applying the current state right after registering sets chargeState before the first change
     * event arrives.
     */
    private ChargingReportManager() {
        registerBatteryListener();
    }

    public static ChargingReportManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void registerBatteryListener() {
        BatteryMonitor.BatteryListener batteryListener = new BatteryMonitor.BatteryListener() {

            @Override
            public void onStateChanged(BatteryMonitor.BatteryState prevState, BatteryMonitor.BatteryState curState) {
                onBatteryStateChanged(curState);
            }
            @Override
            public void onTemperatureChanged(float prevTemp, float curTemp) {

            }

            @Override
            public void onLevelIncreased(int increment) {

            }

            @Override
            public void onLevelChanged(int prevLevel, int curLevel) {

            }
        };
        BatteryMonitor.getInstance().addListener(batteryListener);
        onBatteryStateChanged(BatteryMonitor.getInstance().getState());
    }

    /**
     * Returns false when the user has turned reports off. A report that is due for the session
     * still charging wins over the pending one from the last unplug; either way pendingReport is
     * cleared once a report is chosen.
     */
    public boolean prepareReport() {
        if (!AppSettingsPrefs.isChargingReportOpened(AppContext2.getContext())) {
            return false;
        }

        ChargingReport report = null;
        if (chargeState == 1) {
            report = session.buildReport(System.currentTimeMillis(), BatteryMonitor.getInstance().getLevel());
        }
        if (!isReportDue(report)) {
            if (!isReportDue(pendingReport)) {
                return false;
            }
            report = pendingReport;
        }

        readyReport = report;
        pendingReport = null;

        return true;
    }

    public void showPendingReport() {
        if (readyReport != null) {
            // With the remote flag on, nothing is posted, yet readyReport is still cleared below,
            // so that report is dropped.
            if (!RemoteConfig.getBoolean("NewsChargeReport", "Enable")) {
                // Cancelling first means a repeated call replaces the queued report instead of
                // adding a second launch.
                handler.removeCallbacks(showTask);
                showTask.report = readyReport;
                handler.postDelayed(showTask, ChargingReportManager.getWindowShowDelayMillis());
            }
            readyReport = null;
        }
    }

    private void onBatteryStateChanged(BatteryMonitor.BatteryState state) {
        switch (state) {
            case STATE_CHARGING_TRICKLE:
            case STATE_CHARGING_SPEED:
            case STATE_CHARGING_CONTINUOUS:
                startCharging();
                break;
            case STATE_DISCHARGING:
                stopCharging();
                break;
            case STATE_CHARGING_FULL:
                startCharging();
                markFullCharged();
                break;
        }
    }

    /**
     * A missing stored time reads as -1, so a report never shown before always passes the interval
     * test. Both at least 30 minutes since the last show and at least 5 minutes of charging are
     * needed.
     */
    private boolean isReportDue(ChargingReport report) {
        if (report != null) {
            long prevShownMillis = InterProcessPreferences.create(AppContext2.getContext(), "PREF_FILE_NAME_CHARGING_REPORT")
                    .getLong("PREF_KEY_LAST_SHOW_CHARGING_REPORT_TIME_MILLIS", -1L);
            if (System.currentTimeMillis() - prevShownMillis >= getMinIntervalMillis()
                    && report.getChargingDurationMillis() >= getMinChargeDurationMillis()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records the full time only while charging and only for the first full event of a session;
     * later full events keep the original time.
     */
    private void markFullCharged() {
        if (chargeState != 1) {
            return;
        }
        if (fullChargeState == 1) {
            return;
        }
        fullChargeState = 1;
        session.fullTimeMillis = System.currentTimeMillis();
    }

    /**
     * From unknown or not charging it starts a new session. While already charging it does
     * nothing, so repeated charging events keep the first start time and level.
     */
    private void startCharging() {
        switch (chargeState) {
            case -1:
            case 0:
                session.startTimeMillis = System.currentTimeMillis();
                session.startLevel = BatteryMonitor.getInstance().getLevel();
                chargeState = 1;
                break;
        }
    }

    /**
     * From unknown it only moves to not charging, with no report. From charging it snapshots the
     * session, keeps it as pending only if charging lasted more than 5 minutes, then resets the
     * session and both states.
     */
    private void stopCharging() {
        switch (chargeState) {
            case -1:
                chargeState = 0;
                break;
            case 1:
                ChargingReport report = session.buildReport(System.currentTimeMillis(), BatteryMonitor.getInstance().getLevel());
                if (report.getChargingDurationMillis() > getMinChargeDurationMillis()) {
                    pendingReport = report;
                }
                session.reset();
                chargeState = 0;
                fullChargeState = 0;
                break;
        }
    }

    /**
     * The holder class loads on the first getInstance call, so the manager and its battery
     * listener are created lazily, once.
     */
    static class SingletonHolder {
        private static final ChargingReportManager INSTANCE = new ChargingReportManager();
    }

    class ShowReportTask implements Runnable {

        private ChargingReport report;

        private ShowReportTask() {
        }

        @Override
        public void run() {
            if (report != null) {
                try {
                    // The show time is stored before launching, so isReportDue blocks further
                    // reports for 30 minutes even if the launch throws.
                    InterProcessPreferences.create(AppContext2.getContext(), "PREF_FILE_NAME_CHARGING_REPORT")
                            .putLong("PREF_KEY_LAST_SHOW_CHARGING_REPORT_TIME_MILLIS",
                                    System.currentTimeMillis());
                    // NEW_TASK is required to start an activity from the application context;
                    // CLEAR_TASK clears any task already holding that activity.
                    AppContext2.getContext().startActivity(new Intent(AppContext2.getContext(), ChargingReportLauncherActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .putExtra("EXTRA_KEY_CHARGING_REPORT", report));
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }
}
