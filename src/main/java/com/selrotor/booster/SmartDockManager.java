/*
 * Keeps one lazily created manager that, when SmartDockCompat.isVersionSupported() is true at
 * construction, owns a background HandlerThread, a SmartDockPredictor and the registered
 * listeners. Usage events are pulled into UsageStatsDatabase by updateEventData, which runs 30
 * seconds after construction and again before each prediction request, throttled to once per two
 * minutes through a timestamp kept in shared preferences. Predictions are computed on the
 * background thread and handed back on a handler resolved when the request is made, while
 * usage-access changes are forwarded to each listener on the main looper.
 */
package com.selrotor.booster;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.format.DateUtils;

import com.bridazo.test.module.smartdock.data.models.PredictionResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SmartDockManager {
    /**
     * Created only when the version check passes; otherwise predictor and handler both stay null.
     */
    private SmartDockPredictor predictor;
    /**
     * Maps each listener to the handler its callback is posted on; a ConcurrentHashMap lets the
     * usage-access callback iterate the keys while addListener inserts, without a
     * ConcurrentModificationException.
     */
    private final Map<ScreenStateListener, Handler> listeners = new ConcurrentHashMap<>();
    private static SmartDockManager instance;
    /**
     * Bound to the SmartDockManager thread, so every updateEventData and prediction call runs one
     * after another on it and none of them overlap.
     */
    private Handler handler;

    /**
     * Synchronized so two threads making the first call still create only one instance.
     */
    public static synchronized SmartDockManager getInstance() {
        if (instance == null) {
            instance = new SmartDockManager();
        }
        return instance;
    }

    private SmartDockManager() {
        if (SmartDockCompat.isVersionSupported()) {
            predictor = new SmartDockPredictor();

            HandlerThread handlerThread = new HandlerThread("SmartDockManager");
            // The thread must be started before getLooper, which returns null for a thread that is
            // not alive.
            handlerThread.start();

            handler = new Handler(handlerThread.getLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateEventData();
                }
            }, DateUtils.SECOND_IN_MILLIS*30);

            // The permission flag is passed unchanged as the onStateChanged argument to every
            // registered listener.
            UsageAccessMonitor.getInstance().addListener(new UsageAccessMonitor.UsageAccessListener() {
                @Override
                public void onUsageAccessChanged(final boolean hasPermission) {
                    for (final ScreenStateListener listener : listeners.keySet()) {
                        listeners.get(listener).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onStateChanged(hasPermission);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Reads the last fetch time from the optimizer_usage_pattern preferences, stores the events
     * since then, and advances that time only after a successful save.
     */
    private void updateEventData() {
        Logger3.info("LWJLog", "SmartDockManager updateEventData");
        // 从哪里开始查
        long begin = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_usage_pattern").getLong("PREF_KEY_LAST_GET_TIME", 0L);
        final long now = System.currentTimeMillis();
        // Resetting to 0 sends the query to the seven-day floor below and marks this as a first
        // fetch.
        if (begin > now) {
            // 时间被调到了未来再调回来
            begin = 0;
        }
        // 两分钟才能查询一次
        if (now - begin < DateUtils.MINUTE_IN_MILLIS * 2) {
            Logger3.info("LWJLog", "SmartDockManager updateEventData skipped because of time interval");
            return;
        }
        // 从最近的 hour 开始查起
        final boolean hasLastTimeStamp = begin != 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(begin);
        // Rounding down to the hour re-reads the partial hour, for example 10:37:12 becomes
        // 10:00:00; saveUsageStats deletes the non −1 rows in the range before inserting, so the
        // overlap is replaced rather than duplicated.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Caps the look-back at seven days; when begin is 0 the epoch hour loses to now minus 7 ×
        // 86,400,000 ms.
        begin = Math.max(calendar.getTimeInMillis(), now - DateUtils.DAY_IN_MILLIS*7);
        List<PackageDayKey> eventDataList = null;
        // An exception is reported as a SmartDock_Crash event carrying its message, or "null" when
        // there is none, and leaves the list null.
        try {
            eventDataList = UsageEventAnalyzer.getUsageEvents(begin, now);
        } catch (Exception e) {
            String exInfo = e.getMessage();
            if (exInfo == null) {
                exInfo = "null";
            }
            EventTracker.logEvent("SmartDock_Crash", "ExceptionMessage", exInfo);
        }
        // A null list (no permission, unsupported version, no UsageStatsManager, or an exception)
        // leaves the stored time unchanged, so the next call retries from the same point.
        if (eventDataList != null) {
            UsageStatsDatabase.getInstance().saveUsageStats(eventDataList, begin, now);
            InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_usage_pattern").putLong("PREF_KEY_LAST_GET_TIME", now);
            if (hasLastTimeStamp)
                for (PackageDayKey key : eventDataList) {
                    Logger3.info("LWJLog", key.toString());
                }
        } else {
            Logger3.error("LWJLog", "SmartDockManager updateEventData eventDataList == null");
        }
        Logger3.info("LWJLog", "SmartDockManager updateEventData, end");
    }

    public interface PredictionListener {
        void onPredictionReady(List<PredictionResult> resultList);
    }

    /**
     * When SmartDock is not supported nothing is posted and the listener is never called; the
     * callback handler is resolved on the calling thread before the work is queued.
     */
    public void requestPrediction(final int type, final long now, final int timeSlot, final PredictionListener listener) {
        if (SmartDockCompat.isSmartDockSupported()) {
            final Handler callbackHandler = HandlerUtils.resolveHandler(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Refreshes the stored events first, subject to the two-minute throttle, so
                    // the predictor reads recent usage.
                    updateEventData();
                    final List<PredictionResult> predictionResultList;
                    // Only type 1 asks the predictor; any other type still delivers an empty list.
                    switch (type) {
                        case 1:
                            predictionResultList = predictor.generatePredictionDataList(now, timeSlot);
                            break;
                        default:
                            predictionResultList = new ArrayList<>();
                            break;
                    }
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPredictionReady(predictionResultList);
                        }
                    });
                }
            });
        }
    }

    public interface ScreenStateListener {
        void onStateChanged(boolean isScreenOn);
    }

    /**
     * Each listener is called back on the main looper; adding the same listener again replaces its
     * handler, so it is still notified once.
     */
    public synchronized void addListener(ScreenStateListener listener) {
        listeners.put(listener, new Handler(Looper.getMainLooper()));
    }

}
