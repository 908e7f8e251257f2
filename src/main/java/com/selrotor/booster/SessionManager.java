/*
 * Tracks app sessions in a singleton. init loads the persisted counters from AutoPilotPrefs and
 * must run before the first session, since start and end use appContext. startSession and
 * endSession flip the active flag under the instance lock, update and persist the counters, send
 * an intent limited to this package, and notify listeners on the main thread. A second start or
 * end while already in that state is logged and ignored. Background and usage calls only forward a
 * duration to usage listeners.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager implements SessionListener {

    private static final String TAG = "AutopolitSessionMgr";

    private CopyOnWriteArrayList<SessionStartListener> startListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<SessionEndListener> endListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<UsageListener> usageListeners = new CopyOnWriteArrayList<>();

    private long sessionStartTime;
    private long sessionEndTime;
    private String sessionId;
    /**
     * -1 means not yet loaded; getSessionSequence loads the stored total on demand.
     */
    private int sessionSequence = -1;
    /**
     * Running total of session lengths in seconds, kept in step with AutoPilotPrefs.
     */
    private float totalUsageSeconds;

    private Context appContext;
    private long firstLaunchTime;
    /**
     * Number of sessions started on the calendar day of sessionWindowStart; it resets to 1 on a
     * new day.
     */
    private int sessionCountInWindow;
    private long sessionWindowStart;
    /**
     * Written only inside the synchronized start and end methods; volatile lets other threads see
     * the latest value.
     */
    private volatile boolean sessionActive = false;
    private double lastSessionDuration = 0;

    public static synchronized SessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the in-memory counters with the persisted ones, including overwriting the -1
     * sentinel of sessionSequence.
     */
    public void init(Context context) {
        this.appContext = context;

        firstLaunchTime = AutoPilotPrefs.getFirstSessionStartTime(context);
        sessionEndTime = AutoPilotPrefs.getLastSessionEndTime(context);
        totalUsageSeconds = AutoPilotPrefs.getTotalUsageSeconds(context);
        sessionSequence = AutoPilotPrefs.getTotalSessionCount(context);
        sessionCountInWindow = AutoPilotPrefs.getSequenceIdInCurrentDay(context);
        sessionWindowStart = AutoPilotPrefs.getLastSessionStartDayTime(context);
    }

    private static SessionManager INSTANCE = new SessionManager();

    private SessionManager() {
    }

    @Override
    public void startSession() {
        startSessionIfInactive();
    }

    @Override
    public void endSession(long sessionDuration) {
        endSessionIfActive(sessionDuration);
    }

    @Override
    public void enterBackground() {
        // Background notifies usage listeners with a duration of 0.
        notifyUsageListeners(0);
    }

    public void scheduleUsageNotify(long sessionDuration) {
        notifyUsageListeners(sessionDuration);
    }

    @Override
    public void enterForeground() {
        // do nothing
    }

    private synchronized void startSessionIfInactive() {
        if (sessionActive) {
            Logger2.logWarning(TAG, "startSession(), duplicated session START!, thread id = " + Thread.currentThread().getId());
            return;
        }

        Logger2.logDebug(TAG, "startSession(), start, thread id = " + Thread.currentThread().getId());
        sessionActive = true;

        updateSessionInfoOnStart();

        // A null or false support flag skips the day counter; otherwise the stored activation-day
        // total rises by one whenever its stored update time is not on today's date.
        Boolean supportDay = AutoPilotPrefs.getSupportTotalAppActivationDay(appContext);
        if (supportDay != null && supportDay) {
            boolean isSameDay = CommonUtils.isSameDay(AutoPilotPrefs.getTotalAppActivationDayUpdateTime(appContext), System.currentTimeMillis());
            if (!isSameDay) {
                AutoPilotPrefs.setTotalAppActivationDay(appContext, AutoPilotPrefs.getTotalAppActivationDay(appContext) + 1);
            }
        }

        Logger2.logDebug(TAG, "startSession(), notify session start");
        // setPackage limits the broadcast to receivers inside this app.
        if (appContext != null) {
            Intent intent = new Intent("net.vallara.autopilot.SESSION_START");
            intent.setPackage(appContext.getPackageName());
            CommonUtils.sendBroadcastSafely(appContext, intent);
        }
        // Listeners run later on the main thread from a snapshot, so adding one during delivery
        // does not affect this round; null entries are skipped.
        TaskExecutor.postMain(new Runnable() {
            @Override
            public void run() {
                List<SessionStartListener> listeners = new ArrayList<>(startListeners);
                for (SessionStartListener listener : listeners) {
                    if (listener != null) {
                        listener.onSessionStart();
                    }
                }
            }
        });
        Logger2.logDebug(TAG, "startSession(), stop, thread id = " + Thread.currentThread().getId());
    }

    private synchronized void endSessionIfActive(long sessionDuration) {
        if (!sessionActive) {
            Logger2.logWarning(TAG, "endSession(), duplicated session END!, thread id = " + Thread.currentThread().getId());
            return;
        }

        Logger2.logDebug(TAG, "endSession(), start, thread id = " + Thread.currentThread().getId());
        // Counters are saved before the flag is cleared, while the lock still blocks a concurrent
        // start.
        updateSessionInfoOnEnd(sessionDuration);

        sessionActive = false;

        Logger2.logDebug(TAG, "endSession(), notify session end");
        Intent intent = new Intent("net.vallara.autopilot.SESSION_END");
        intent.setPackage(appContext.getPackageName());
        CommonUtils.sendBroadcastSafely(appContext, intent);

        TaskExecutor.postMain(new Runnable() {
            @Override
            public void run() {
                List<SessionEndListener> listeners = new ArrayList<>(endListeners);
                for (SessionEndListener listener : listeners) {
                    listener.onSessionEnd();
                }
            }
        });
        Logger2.logDebug(TAG, "endSession(), stop, thread id = " + Thread.currentThread().getId());
    }

    /**
     * Each call posts its own main-thread task, so ticks arrive in posting order with the duration
     * captured at call time.
     */
    private void notifyUsageListeners(final long paramSessionDuration) {
        TaskExecutor.postMain(new Runnable() {
            @Override
            public void run() {
                List<UsageListener> listeners = new ArrayList<>(usageListeners);
                for (UsageListener listener : listeners) {
                    listener.onUsageTick(paramSessionDuration);
                }
            }
        });
    }

    public int getSessionSequence() {
        // Covers calls made before init, or while the value is still the sentinel.
        if (sessionSequence == -1) {
            sessionSequence = AutoPilotPrefs.getTotalSessionCount(appContext);
        }
        return sessionSequence;
    }

    public String getSessionId() {
        return sessionId;
    }


    public void clearSessionId() {
        sessionId = null;
    }

    private void updateSessionInfoOnStart() {
        // Update session save values
        sessionStartTime = System.currentTimeMillis();
        // A fresh random id per session; clearSessionId sets it to null until the next start.
        sessionId = UUID.randomUUID().toString();

        // For example, a stored total of 4 becomes 5 and is written back at once, so a restart
        // continues from 5.
        sessionSequence++;
        AutoPilotPrefs.setTotalSessionCount(appContext, sessionSequence);

        Logger2.logDebug(TAG, "updateSessionInfoWhenSessionStart(), session sequence id in life time = " + sessionSequence);

        // For example, a third start on the same day moves the count from 2 to 3, while the first
        // start on a new day sets it to 1 and saves the new window start.
        boolean isSameDay = CommonUtils.isSameDay(sessionWindowStart, System.currentTimeMillis());
        if (!isSameDay) {
            sessionCountInWindow = 1;
            sessionWindowStart = System.currentTimeMillis();
            AutoPilotPrefs.setLastSessionStartDayTime(appContext, sessionWindowStart);
        } else {
            sessionCountInWindow += 1;
        }

        AutoPilotPrefs.setSequenceIdInCurrentDay(appContext, sessionCountInWindow);

        // A non-positive first launch time means none was recorded, so this session's start time
        // becomes the first launch.
        if (firstLaunchTime <= 0) {
            // First time to launch up the app.
            firstLaunchTime = sessionStartTime;
            AutoPilotPrefs.setFirstSessionStartTimeIfUnset(appContext, firstLaunchTime);
        }
    }

    private void updateSessionInfoOnEnd(long sessionDuration) {
        sessionEndTime = System.currentTimeMillis();
        AutoPilotPrefs.setLastSessionEndTime(appContext, sessionEndTime);
        float sessionDurationSeconds = 0;
        // A duration of 90500 ms adds 90.5 seconds to the total. Resetting the start time to -1
        // means a later end with no new start adds nothing, and lastSessionDuration keeps its
        // earlier value.
        if (sessionStartTime > 0) { // Only consider session with start time
            lastSessionDuration = sessionDuration / 1000.0;
            sessionDurationSeconds = (float) lastSessionDuration;
            totalUsageSeconds += sessionDurationSeconds;
            AutoPilotPrefs.setTotalUsageSeconds(appContext, totalUsageSeconds);

            // Clear sessionStartTime, avoid duplicated end.
            sessionStartTime = -1;
        }

        Logger2.logDebug(TAG, "updateSessionInfoWhenSessionEnd(), totalUsageMillis: " + totalUsageSeconds + ", sessionDuration:" + sessionDurationSeconds);
    }

    public void addSessionStartListener(SessionStartListener listener) {
        startListeners.add(listener);
    }

    public void addSessionEndListener(SessionEndListener listener) {
        endListeners.add(listener);
    }

    public void addUsageListener(UsageListener listener) {
        usageListeners.add(listener);
    }

    double getLastSessionDuration() {
        return lastSessionDuration;
    }

    public interface SessionStartListener {
        void onSessionStart();
    }

    public interface SessionEndListener {
        void onSessionEnd();
    }

    public interface UsageListener {
        void onUsageTick(long sessionDuration);
    }
}
