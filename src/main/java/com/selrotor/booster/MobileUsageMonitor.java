/*
 * Watches mobile-data use and raises two broadcasts limited to this app's package: one when a
 * background, mobile-only period shows traffic above a remotely configured amount, and one when
 * usage since the user's monthly cycle day reaches a set limit. A single lazily created instance
 * registers a receiver for screen, unlock, shutdown and connectivity changes. It sends all of its
 * work as message 100 to a private HandlerThread, where handleUsageMessage starts an
 * AppUsageFetcher and evaluates the result in the fetcher's callback. The isMonitoring flag gates
 * the paths that post messages. Settings are read and written through InterProcessPreferences
 * under "AppUsageMonitor" on each call rather than being held in fields.
 */
package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tormerio.device.common.HSAppUsageInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MobileUsageMonitor {

    /**
     * Flipped false to true only by startUsageCheck and true to false only by stopMonitoring, both
     * with compareAndSet, so repeated starts post just one initial message and repeated stops
     * pause just once.
     */
    private final AtomicBoolean isMonitoring = new AtomicBoolean(false);
    /**
     * Together with isBackground, this is a snapshot of network and foreground state, refreshed by
     * screenReceiver and copied into each ExtraInfo when a message is built.
     */
    private boolean isMobileOnly = false;
    private boolean isBackground = false;
    /**
     * Copied into the first ExtraInfo handed to a fetcher and then cleared, so only the first
     * fetch after construction carries true.
     */
    private boolean isFirstRun = true;
    /**
     * Non-null while a fetch is in flight; both callbacks reset it to null, which lets the next
     * message start a fresh fetcher.
     */
    private AppUsageFetcher usageFetcher;
    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * ensures a single instance even when calls race.
     */
    private static class InstanceHolder {
        private static final MobileUsageMonitor INSTANCE = new MobileUsageMonitor();
    }

    public static MobileUsageMonitor getInstance() {
        return MobileUsageMonitor.InstanceHolder.INSTANCE;
    }




    /**
     * Order matters here: the handler must exist before startUsageCheck runs, because
     * startUsageCheck skips posting when the handler is null.
     */
    private MobileUsageMonitor() {

        isMobileOnly = HandlerUtils.isMobileOnly();
        isBackground = !HandlerUtils.isForeground();
        if (handlerThread == null) {
            handlerThread = new HandlerThread(getClass().getName());
        }
        // A newly created HandlerThread is not alive, so the thread starts here and the handler is
        // bound to its looper.
        if (!handlerThread.isAlive()) {
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), messageCallback);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver gets its own looper thread, so onReceive runs off the main thread and
        // concurrently with the handler thread.
        AppContextHolder.getInstance().getContext().registerReceiver(screenReceiver, intentFilter, null, new Handler(ReceiverThreadProvider.getThread().getLooper()));

        // Resumes monitoring if an earlier startMonitoring left the persisted flag set.
        boolean enabled = isMobileUsageEnabled();
        Logger3.log("libDevice", "isMobileUsageEnable:" + enabled);

        if (enabled) {
            startUsageCheck();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                MonitorStartupTask.runTask();
            }
        }).start();

        // Each session start triggers a fetch through sendUsageMessage; session ends are ignored.
        UsageTracker.getInstance().addListener(new UsageListener() {
            @Override
            public void onSessionStart(SessionEvent e) {
                sendUsageMessage();
            }

            @Override
            public void onSessionEnd(SessionEvent e) {

            }
        });

    }

    /**
     * This getter and the other flag getters return false when the key was never written.
     */
    private boolean isMobileUsageEnabled() {
        return InterProcessPreferences.create(AppContextHolder.getInstance().getContext(),
            "AppUsageMonitor").getBoolean("MobileUsage_Monitor_Enable", false);
    }

    private boolean isMobileDataStealEnabled() {
        return InterProcessPreferences.create(AppContextHolder.getInstance().getContext(),
            "AppUsageMonitor").getBoolean("MobileUsage_Data_Steal_Enable", false);
    }

    /**
     * Monitoring is switched on whichever value is passed, including false.
     */
    public void setMobileDataStealEnabled(boolean enabled) {
        InterProcessPreferences.create(AppContextHolder.getInstance().getContext(),
            "AppUsageMonitor").putBoolean("MobileUsage_Data_Steal_Enable", enabled);
        startMonitoring();
    }

    private boolean isThresholdEnabled() {
        return InterProcessPreferences.create(AppContextHolder.getInstance().getContext(),
            "AppUsageMonitor").getBoolean("MobileUsage_Threshold_Enable", false);
    }

    private void setDataThievesPushTime(long time) {
        InterProcessPreferences.create(AppContextHolder.getInstance().getContext(),
            "AppUsageMonitor").putLong("DataThievesPushTime", time);
    }

    private synchronized long getMobileDataThresholdBytes() {
        return InterProcessPreferences.create(AppContextHolder.getInstance().getContext(),
            "AppUsageMonitor").getLong("MobileDataThresholdBytes", 0L);
    }

    /**
     * Returns -1 when unset; checkThreshold takes the max of this and a real cycle start, so -1
     * never wins there.
     */
    private synchronized long getMobileDataThresholdStartTime() {
        return InterProcessPreferences.create(AppContextHolder.getInstance().getContext(),
            "AppUsageMonitor").getLong("MobileDataThresholdStartTime", -1L);
    }

    private synchronized void setMobileDataThresholdStartTime(long startTime) {
        InterProcessPreferences.create(AppContextHolder.getInstance().getContext(),
            "AppUsageMonitor").putLong("MobileDataThresholdStartTime", startTime);
    }

    private synchronized int getMobileDataThresholdDateInMonth() {
        return InterProcessPreferences.create(AppContextHolder.getInstance().getContext(), "AppUsageMonitor").getInt("MobileDataThresholdDateInMonth", -1);
    }

    private void setMonitorEnabled(boolean isEnabled) {
        InterProcessPreferences.create(AppContextHolder.getInstance().getContext(),
            "AppUsageMonitor").putBoolean("MobileUsage_Monitor_Enable", isEnabled);
    }

    private void setThresholdEnabled(boolean isEnabled) {
        InterProcessPreferences.create(AppContextHolder.getInstance().getContext(),
            "AppUsageMonitor").putBoolean("MobileUsage_Threshold_Enable", isEnabled);
    }

    /**
     * Posts only while monitoring and only on a mobile-only network, so sessions on other networks
     * trigger no fetch.
     */
    private void sendUsageMessage() {
        if (isMonitoring.get() && handler != null) {
            if (isMobileOnly) {
                handler.sendMessage(handler.obtainMessage(100,
                    new UsageDatabase.ExtraInfo(isBackground, isMobileOnly)));
            }
        }
    }

    /**
     * The flag is persisted first so the constructor resumes monitoring later; startUsageCheck
     * ignores the call if monitoring is already on.
     */
    public synchronized void startMonitoring() {
        setMonitorEnabled(true);
        startUsageCheck();
    }

    public synchronized void stopMonitoring() {

        Logger3.log("libDevice", "stop Mobile Monitor --------->");

        // The pause and the persisted false happen only on an actual true-to-false transition.
        if (isMonitoring.compareAndSet(true, false)) {
            pauseMonitoring();
            setMonitorEnabled(false);
        }
    }


    /**
     * The day and byte limit are stored, then the start of the current cycle becomes the stored
     * floor. Example: dateInMonth 15 on the 20th gives midnight of the 15th this month; on the
     * 10th it gives the 15th of last month.
     */
    public synchronized void setThreshold(int dateInMonth, long thresholdSize) {
        InterProcessPreferences.create(AppContextHolder.getInstance().getContext(),
            "AppUsageMonitor").putInt("MobileDataThresholdDateInMonth", dateInMonth);
        InterProcessPreferences.create(AppContextHolder.getInstance().getContext(),
            "AppUsageMonitor").putLong("MobileDataThresholdBytes", thresholdSize);
        long startTime = getPreviousCycleStart(dateInMonth);
        setMobileDataThresholdStartTime(startTime);
        setThresholdEnabled(true);
        startMonitoring();
    }

    /**
     * The byte limit of 0 and the day of -1 are the values checkThreshold treats as "no limit".
     * Monitoring itself keeps running.
     */
    public synchronized void clearThreshold() {
        InterProcessPreferences.create(AppContextHolder.getInstance().getContext(),
            "AppUsageMonitor").putLong("MobileDataThresholdBytes", 0L);
        InterProcessPreferences.create(AppContextHolder.getInstance().getContext(),
            "AppUsageMonitor").putInt("MobileDataThresholdDateInMonth", -1);
        InterProcessPreferences.create(AppContextHolder.getInstance().getContext(),
            "AppUsageMonitor").putInt("MobileDataThresholdStartTime", -1);
        setThresholdEnabled(false);
    }


    /**
     * Only the caller that wins the false-to-true compareAndSet posts the first message; any other
     * call does nothing.
     */
    private synchronized void startUsageCheck() {

        boolean canStart = false;
        if (isMonitoring.compareAndSet(false, true)) {
            canStart = true;
        }

        if (canStart) {

            Logger3.log("libDevice", "start Mobile Monitor --------->");

            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(100,
                    new UsageDatabase.ExtraInfo(isBackground, isMobileOnly)));
            }
        }
    }

    private synchronized void pauseMonitoring() {
        Logger3.log("libDevice", "Pause Mobile Monitor  --------->");
        if (handler != null) {
            // removeCallbacksAndMessages(null) drops every queued message, including delayed
            // rechecks scheduled by checkThreshold.
            handler.removeCallbacksAndMessages(null);
        }
        if (usageFetcher != null) {
            usageFetcher.stop();
            usageFetcher = null;
        }
    }

    /**
     * Runs on the handler thread. It ignores messages after a stop, and it starts at most one
     * fetcher at a time.
     */
    private void handleUsageMessage(UsageDatabase.ExtraInfo info) {


        if (!isMonitoring.get()) {
            return;
        }
        // Clearing the queue collapses a burst of posted messages into this one pass. A message
        // that arrives while a fetch is still running is lost, because the check below skips
        // starting another fetcher.
        handler.removeCallbacksAndMessages(null);

        Logger3.log("libDevice", "isMonitoring:" + isMonitoring + " isMobileOnly:" + isMobileOnly +" isBackground:"+isBackground);

        if (usageFetcher == null || !usageFetcher.isRunning()) {

            usageFetcher = new AppUsageFetcher();
            usageFetcher.setListener(new AppUsageTask.Callback() {
                @Override
                public void onUsageLoaded(List<HSAppUsageInfo> apps, long totalTraffic) {
                    //loaded finish
                    Logger3.log("libDevice", "DataThieves:" +totalTraffic+" apps.size():"+apps.size());

                    if (info != null) {
                        Logger3.log("libDevice", "DataThieves,isBackground\uff1a" + info.isBackground + " usageExtraInfo.isMobileOnly:" + info.isMobileOnly +
                                " isMobileDataStealEnable()\uff1a" + isMobileDataStealEnabled() +
                                " isMobileDataStealEnable():" + isMobileDataStealEnabled());
                        // The decision uses the snapshot in info, taken when the message was
                        // posted, not the current fields.
                        if (isMobileDataStealEnabled() && info.isBackground && info.isMobileOnly) {
                            // The remote value is in KB with a default of 100, so the default
                            // critical value is 100 * 1024 = 102400 bytes; for example,
                            // totalTraffic 150000 passes the check below.
                            long thievesCriticalValue = RemoteConfig.getInt(100, new String[]{"Application", "Modules", "ThievesAndMonitor", "ThievesPushCriticalValueKB"}) * 1024;

                            Logger3.log("libDevice", "DataThieves.thievesCriticalValue:" + thievesCriticalValue);
                            if (totalTraffic > thievesCriticalValue) {
                                Logger3.log("libDevice", "DataThieves.dataSize > thievesCriticalValue");
                                setDataThievesPushTime(System.currentTimeMillis());

                                int stealSystemAppCount = 0;
                                int stealThirdAppCount = 0;

                                // Only apps with traffic above zero are counted, split by
                                // PackageUtils into system and third-party apps. Only the
                                // third-party count goes into the intent; both counts are logged
                                // and tracked.
                                for (HSAppUsageInfo appInfo : apps) {
                                    if (appInfo.getTrafficBytes() > 0) {
                                        if (PackageUtils.isSystemApp(appInfo.getPackageName())) {
                                            stealSystemAppCount++;
                                        } else {
                                            stealThirdAppCount++;
                                        }
                                    }
                                }

                                Intent intent = new Intent("com.tormerio.device.monitor.usage.MOBILE_DATA_STEAL");
                                intent.putExtra("stealSize", totalTraffic);
                                intent.putExtra("stealAppCount", stealThirdAppCount);
                                // setPackage limits delivery to receivers in this app's own
                                // package.
                                intent.setPackage(AppContextHolder.getInstance().getContext().getPackageName());
                                AppContextHolder.getInstance().getContext().sendBroadcast(intent);
                                Logger3.log("libDevice", "DataThieves.sendBroadcast:" + "BROADCAST_ACTION_MOBILE_DATA_STEAL" + ",datasize:" + totalTraffic + " stealSysAppCount:" + stealSystemAppCount + " stealThirdAppCount:" + stealThirdAppCount);
                                Map<String, String> map = new HashMap<>();
                                map.put("StealDataSize", String.valueOf(totalTraffic));
                                map.put("DataThievesSysAppCount", String.valueOf(stealSystemAppCount));
                                map.put("DataThievesThirdAppCount", String.valueOf(stealThirdAppCount));

                                EventTracker.getInstance().logEvent("DataThieves", map);

                            }


                        }

                        // Runs if either the current field or the snapshot says mobile-only.
                        if (isThresholdEnabled() &&( isMobileOnly || info.isMobileOnly)) {

                            checkThreshold();
                        }
                    }
                    // Failures from clearUsage are swallowed so the fetcher reset and resetPending
                    // below still run.
                    try {
                        UsageDatabase.getInstance().clearUsage();
                    } catch (Exception e) {

                    }
                    usageFetcher = null;
                    HandlerUtils.resetPending();

                }

                @Override
                public void onError(int errorCode, String reason) {
                    //fetch usage error

                    Logger3.log("libDevice", "code:" +errorCode+" msg:"+reason);
                    // On error the usage table is not cleared and resetPending is not called; only
                    // the fetcher slot is freed.
                    usageFetcher = null;
                }
            });
            info.setFirstRun(isFirstRun);
            isFirstRun = false;
            // setFirstRun must be called before start, because the flag travels inside info.
            usageFetcher.start(null, info);
        }
    }


    /**
     * The check stops when the day or the byte limit is zero or negative, which are the values
     * clearThreshold stores.
     */
    private synchronized void checkThreshold() {


        int dateInMonth = getMobileDataThresholdDateInMonth();
        long thresholdBytes = getMobileDataThresholdBytes();
        Logger3.log("libDevice", "checkThreshold.startDateInMonth:" + dateInMonth + " thresholdBytes:" + thresholdBytes);
        if (dateInMonth <= 0 || thresholdBytes <= 0) {
            return;
        }

        long curStartTime = getPreviousCycleStart(dateInMonth);

        curStartTime = Math.max(getMobileDataThresholdStartTime(), curStartTime);
        Logger3.log("libDevice", "checkThreshold.curStartTime:" + curStartTime + " now:" + System.currentTimeMillis());


        if (curStartTime < System.currentTimeMillis()) { //cal mobile usage

            long totalUsageSize = MobileUsageManager.getInstance().getMobileUsageTotal(curStartTime, System.currentTimeMillis());

            Logger3.log("libDevice", "checkThreshold.mobileUsageSize:" + totalUsageSize + " thresholdBytes:" + thresholdBytes);
            if (totalUsageSize >= thresholdBytes) { //threshold reached, notify
                Logger3.log("libDevice", "checkThreshold.SendBroadcast: BROADCAST_ACTION_MOBILE_DATA_THRESHOLD:" +totalUsageSize);
                Intent intent = new Intent("com.tormerio.device.monitor.usage.MOBILE_DATA_THRESHOLD");
                intent.putExtra("threshold", totalUsageSize);
                intent.setPackage(AppContextHolder.getInstance().getContext().getPackageName());
                AppContextHolder.getInstance().getContext().sendBroadcast(intent);

                setMobileDataThresholdStartTime(getNextCycleStart(dateInMonth));
            } else {
                // The remote value is in MB with a default of 10, so the default is 10 * 1024 *
                // 1024 = 10485760 bytes.
                long highFrequencyAbsoluteValueBytes = 1024 * 1024 * RemoteConfig.getInt(10, new String[]{"Application", "Modules", "ThievesAndMonitor", "DataMonitor", "HighFrequencyAbsoluteValueMB"});
                long thresholdByUser = thresholdBytes;
                long thresholdValue = highFrequencyAbsoluteValueBytes;

                // Example: a user limit of 500 MB exceeds 10 MB, so the early-warning level is 450
                // MB. A user limit of 5 MB keeps the level at 10 MB.
                if (thresholdByUser > highFrequencyAbsoluteValueBytes) {
                    thresholdValue = (long) (thresholdByUser * 0.9F);
                }

                Logger3.log("libDevice", "checkThreshold.highFrequencyAbsoluteValueMB:" + highFrequencyAbsoluteValueBytes +
                        " thresholdBytesByUser:" + thresholdByUser + " thresholdCriticalValue:" + thresholdValue
                );

                // Once usage is near the limit, another message 100 is scheduled 60000 ms later,
                // so usage is measured again without waiting for a state change.
                if (totalUsageSize >= thresholdValue) {
                    long detectFequencyTime = 1000 * RemoteConfig.getInt(60, new String[]{"Application", "Modules", "ThievesAndMonitor", "DataMonitor", "DetectFrequencySecond"});
                    Logger3.log("libDevice", "checkThreshold.detectFrequencySecond:" +detectFequencyTime);

                    handler.sendMessageDelayed(handler.obtainMessage(100,
                            new UsageDatabase.ExtraInfo(isBackground, isMobileOnly)),
                            60000L);
                }

            }


        }
    }

    /**
     * Takes midnight of dateInMonth in the current month, clamped to the month's length. If that
     * lies after now, it steps back a month and clamps again. Example: day 31 on 10 March gives 31
     * March, which is in the future, so the result is 28 or 29 February.
     */
    private long getPreviousCycleStart(int dateInMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);


        int maxDate = calendar.getActualMaximum(Calendar.DATE);
        calendar.set(Calendar.DATE, Math.min(dateInMonth, maxDate));

        // Uses a strict greater-than, so midnight of today counts as the current cycle's start.
        if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
            calendar.add(Calendar.MONTH, -1);
            maxDate = calendar.getActualMaximum(Calendar.DATE);
            calendar.set(Calendar.DATE, Math.min(dateInMonth, maxDate));
        }

        return calendar.getTimeInMillis();
    }

    /**
     * Mirror of getPreviousCycleStart, moving forward instead. Example: day 15 on the 15th gives
     * midnight today, which is already past, so the result is the 15th of next month.
     */
    private long getNextCycleStart(int dateInMonth) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);


        int maxDate = calendar.getActualMaximum(Calendar.DATE);
        calendar.set(Calendar.DATE, Math.min(dateInMonth, maxDate));

        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.MONTH, 1);
            maxDate = calendar.getActualMaximum(Calendar.DATE);
            calendar.set(Calendar.DATE, Math.min(dateInMonth, maxDate));
        }

        return calendar.getTimeInMillis();
    }

    /**
     * Reacts only when the mobile-only or background snapshot changes. A change where mobile-only
     * was false both before and after, such as a foreground switch on Wi-Fi, posts nothing.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            Logger3.log("libDevice", "broadcastReceiver--------->:" + intent.getAction() + " isMonitoring:" + isMonitoring + " isMobileOnly:" + isMobileOnly);

            boolean oldMobileOnly = isMobileOnly;
            boolean oldBackground = isBackground;
            isBackground = HandlerUtils.isForeground();
            isMobileOnly = HandlerUtils.isMobileOnly();

            if (oldMobileOnly != isMobileOnly || oldBackground != isBackground) {

                if (oldMobileOnly || isMobileOnly) {
                    if (isMonitoring.get()) {
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(100,
                                    new UsageDatabase.ExtraInfo(isBackground, isMobileOnly)));
                        }
                    }

                }
            }
        }
    };


    /**
     * Every message on this handler is treated as carrying an ExtraInfo in obj; the what value is
     * not checked.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            handleUsageMessage((UsageDatabase.ExtraInfo) msg.obj);
            return true;
        }
    };


    private Handler handler;
    private HandlerThread handlerThread;


}
