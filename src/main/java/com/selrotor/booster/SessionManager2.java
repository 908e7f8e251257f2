/*
 * Tracks app sessions by counting started activities. The count and session flags persist in
 * SessionStore, and cumulative totals in a HyperStore named framework_session. The first tracked
 * start after a zero count opens a session. The stop that brings the count back to zero either
 * ends it at once or arms a timer that ends it unless another tracked activity starts first. Start
 * and end each send package-scoped broadcasts, notify a content Uri carrying the session count,
 * log events and post Autopilot calls to a background handler thread; init must run first because
 * it sets the context, handler, timer and store.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 会话统计管理
 */
public class SessionManager2 {

    /**
     * Holder idiom: the instance is created when getInstance first touches Holder.
     */
    static class Holder {
        private static final SessionManager2 INSTANCE = new SessionManager2();
    }

    private SessionManager2() {
    }

    public static SessionManager2 getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Created lazily by getSettings; volatile so the double-checked creation publishes a fully
     * constructed store to other threads.
     */
    private volatile SessionStore settings;
    private HyperStore sessionPrefs;
    /**
     * In-memory only, so version info is written once per process, at the first session end.
     */
    private boolean versionInfoSaved;
    /**
     * Replaced on each tracked activity start so that an end-of-session task scheduled by an
     * earlier stop is dropped.
     */
    private SessionTimer timer;
    /**
     * Posts to the Uniform_Session_Thread created in init; blacklist refills and Autopilot calls
     * run there.
     */
    private Handler handler;
    private final Object lock = new Object();

    private Context context;
    private volatile boolean initialized = false;

    // 外部注入Application对象
    public void init(Application application) {
        // Calls after the first are ignored.
        if (!initialized) {
            initialized = true;

            context = application;
            sessionPrefs = HyperStore.openNamedStore("framework_session");

            HandlerThread thread = new HandlerThread("Uniform_Session_Thread");
            thread.start();
            handler = new Handler(thread.getLooper());

            timer = new SessionTimer();

            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Activities whose class name is a key in the persisted blacklist map are
                    // skipped on both start and stop, so they never change the count or open or
                    // close a session.
                    if (!getSettings().getStringMap("hs.app.session.blacklist").containsKey(activity.getClass().getName())) {
                        onActivityStart();
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) { }

                @Override
                public void onActivityPaused(Activity activity) { }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (!getSettings().getStringMap("hs.app.session.blacklist").containsKey(activity.getClass().getName())) {
                        onActivityStop();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

                @Override
                public void onActivityDestroyed(Activity activity) { }
            });
        }
    }

    private SessionStore getSettings() {
        if (settings == null) {
            synchronized (this) {
                if (settings == null) {
                    // Needs the context set by init, so getSettings must not be reached before
                    // init.
                    settings = new SessionStore(context);

                    // Seeds the blacklist from UsageTracker's current tags, then listens for tag
                    // changes and refills it on the handler thread.
                    fillBlacklist(settings);

                    UsageTracker.getInstance().addTagListener(new TagListener() {
                        @Override
                        public void onTagsChanged() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    fillBlacklist(settings);
                                }
                            });
                        }
                    });
                }
            }
        }
        return settings;
    }

    /**
     * 忽略需要过滤的SESSION名称
     */
    void registerBlacklist(String... tags) {
        UsageTracker.getInstance().addTags(tags);
    }

    private void fillBlacklist(SessionStore settings) {
        boolean changed = false;

        // Tags are stored as keys with empty values; only new keys are added, and the map is
        // written back only when something was added.
        Map<String, String> blacklist = settings.getStringMap("hs.app.session.blacklist");

        String[] tags = UsageTracker.getInstance().getTags();
        for (String tag : tags) {
            if (!blacklist.containsKey(tag)) {
                blacklist.put(tag, "");
                changed = true;
            }
        }

        if (changed) {
            settings.putStringMap("hs.app.session.blacklist", blacklist);
        }
    }

    public void onActivityStart() {
        Logger3.info("UniformSessionManager", "onActivityStart(), start, thread id = " + Thread.currentThread().getId());

        // Cancelling the previous timer drops any pending end task from the last stop, so
        // returning within the timeout keeps the same session running.
        timer.cancel();
        timer = new SessionTimer();

        if (getSettings().getBoolean("hs.app.session.WAIT_END", false)) {
            getSettings().putBoolean("hs.app.session.WAIT_END", false);
        }

        // Only the 0 to 1 transition starts a session: with two activities started, the first
        // moves the count from 0 to 1 and starts one, and the second moves it from 1 to 2 and does
        // nothing more.
        int counter = getSettings().getInt("hs.app.session.activity.counter", 0);
        getSettings().putInt("hs.app.session.activity.counter", counter + 1);
        if (counter == 0) {
            Logger3.info("UniformSessionManager", "onActivityStart(), application goes to front, current time: " + SystemClock.elapsedRealtime() + ", thread id = " + Thread.currentThread().getId());
            sendEnterForeground();
            startSession();
        }

        Logger3.info("UniformSessionManager", "onActivityStart(), end(), activityCounter = " + counter + ", thread id = " + Thread.currentThread().getId());
    }

    public void onActivityStop() {
        Logger3.info("UniformSessionManager", "onActivityStop(), start");

        int counter = getSettings().getInt("hs.app.session.activity.counter", 0);
        counter--;
        // A stop with no matching start is logged and clamped to zero, and then is still handled
        // as the app going to the background below.
        if (counter < 0) {
            Logger3.error("UniformSessionManager", "ERROR: activity count < 0 !!!");
            counter = 0;
        }

        getSettings().putInt("hs.app.session.activity.counter", counter);

        if (counter == 0) {
            sendEnterBackground();

            // The configured timeout defaults to 10 and is multiplied into milliseconds despite
            // the variable name, so 10 becomes a 10000 ms delay.
            int timeoutSeconds = RemoteConfig.getInt(10, "System", "SessionEndConfig", "Timeout");
            timeoutSeconds *= 1000;
            // Zero or a negative configured value ends the session immediately with no timer.
            if (timeoutSeconds <= 0) {
                endSession();
            } else {
                getSettings().putBoolean("hs.app.session.WAIT_END", true);
                // The task is posted to the main looper after the delay.
                timer.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // onActivityStart clears WAIT_END, so the timer ends the session only if
                        // no tracked activity started meanwhile.
                        if (getSettings().getBoolean("hs.app.session.WAIT_END", false)) {
                            Logger3.info("UniformSessionManager", "Trigger Session_end from timer");
                            endSession();
                        }
                    }
                }, timeoutSeconds, new Handler(Looper.getMainLooper()));
            }
        }

        Logger3.info("UniformSessionManager", "onActivityStop(), end, activityCounter = " + counter + ", thread id = " + Thread.currentThread().getId());
    }

    public boolean isSessionStarted() {
        // Reads the persisted flag set in startSession and cleared in endSession.
        return getSettings().getBoolean("hs.app.session.started", false);
    }

    private void sendEnterForeground() {
        // setPackage keeps the broadcast inside this app; the tracking pause that follows runs on
        // the handler thread and reaches the session listener's onCancel.
        Intent intent = new Intent("hs.app.session.ENTER_FOREGROUND");
        intent.setPackage(context.getPackageName());
        broadcast(intent);

        // AP disable/enable logic
        handler.post(new Runnable() {
            @Override
            public void run() {
                AutopilotBridge.pauseTracking();
            }
        });
    }

    private void sendEnterBackground() {
        Intent intent = new Intent("hs.app.session.ENTER_BACKGROUND");
        // Mirror of sendEnterForeground: going to the background resumes tracking, which calls the
        // listener's onFinish and moves its usage baseline forward.
        intent.setPackage(context.getPackageName());
        broadcast(intent);

        // AP disable/enable logic
        handler.post(new Runnable() {
            @Override
            public void run() {
                AutopilotBridge.resumeTracking();
            }
        });
    }

    /**
     * 开始会话
     */
    private void startSession() {
        // The persisted started flag turns a second start into a logged no-op until endSession
        // clears it.
        if (getSettings().getBoolean("hs.app.session.started", false)) {
            Logger3.warn("UniformSessionManager", "startSession(), duplicated session START!, " +
                    "thread id = " + Thread.currentThread().getId());
        } else {
            getSettings().putBoolean("hs.app.session.started", true);

            Logger3.info("UniformSessionManager", "startSession(), start, thread id = " + Thread.currentThread().getId());

            // loadSessionInfo increments the stored session count before the broadcast below, so
            // the SESSION_ID extra is the new count, for example 1 for the first session.
            loadSessionInfo();
            reportMarketInfo();

            // When session events are disabled, only cached.event is set; there is no broadcast,
            // Uri notification or Autopilot start, though the session is still marked started and
            // counted.
            if (getSettings().getBoolean("hs.app.session.event.enable", true)) {
                Logger3.info("UniformSessionManager", "startSession(), notify session start, action: "
                        + "hs.app.session.SESSION_START");

                Intent intent = new Intent("hs.app.session.SESSION_START");
                intent.setPackage(context.getPackageName());
                int sessionId = sessionPrefs.getInt("hs.app.session.total_session_count", 0);
                intent.putExtra("hs.app.session.SESSION_ID", sessionId);
                broadcast(intent);

                Logger3.info("UniformSessionManager", "startSession(), before notify session start");
                // Observers see the start Uri with the session count appended as a final path
                // segment, for example start/3 for the third session.
                context.getContentResolver().notifyChange(getStartUri().buildUpon().appendEncodedPath(String.valueOf(sessionPrefs.getInt("hs.app.session.total_session_count", 0))).build(), null);
                Logger3.info("UniformSessionManager", "startSession(), after notify session start");

                getSettings().putBoolean("hs.app.session.cached.event", false);

                // AP event
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AutopilotBridge.startManualSession(context);
                    }
                });
            } else {
                getSettings().putBoolean("hs.app.session.cached.event", true);
            }

            Logger3.info("UniformSessionManager", "startSession(), stop, thread id = " + Thread.currentThread().getId());
        }
    }

    private void reportMarketInfo() {
        // 当前session市场信息
        Map<String, String> map = new HashMap<>();

        map.put("CurrentMarket", MarketResolver.getMarket());
        map.put("Location", Locale.getDefault().getCountry());
        EventTracker3.getInstance().logEvent("MarketInfo", map);

        // MarketInfo is logged before App_Opened.
        reportAppUsage();

        try {
            // Failures here are caught and logged so they can't abort session start.
            Bootstrap.start();
        } catch (Throwable e) {
            Logger3.error("UniformSessionManager", e.getMessage());
        }
    }

    private void reportAppUsage() {
        Map<String, String> newEventMap = new HashMap<>();
        int sessionId = SessionStats.getSessionId();//当前id
        // Buckets the value from SessionStats.getSessionId: 7 becomes 5-9 and 120 becomes 100+,
        // while zero or a negative value lands in 0-4.
        if (sessionId < 5) {
            newEventMap.put("UsageCount", "0-4");
        } else if (sessionId >= 5 && sessionId < 10) {
            newEventMap.put("UsageCount", "5-9");
        } else if (sessionId >= 10 && sessionId < 50) {
            newEventMap.put("UsageCount", "10-49");
        } else if (sessionId >= 50 && sessionId < 100) {
            newEventMap.put("UsageCount", "50-99");
        } else {
            newEventMap.put("UsageCount", "100+");
        }

        int sessionScore = (int) SessionStats.getSessionScore();//总的时间计数
        // Thresholds are multiples of 60 checked against the truncated score, and each bucket
        // includes its upper bound: 300 maps to 0-5min and 301 to 5-10min.
        if (sessionScore <= 5 * 60) {
            newEventMap.put("UsageTime", "0-5min");
        } else if (sessionScore > 5 * 60 && sessionScore <= 10 * 60) {
            newEventMap.put("UsageTime", "5-10min");
        } else if (sessionScore > 10 * 60 && sessionScore <= 30 * 60) {
            newEventMap.put("UsageTime", "10-30min");
        } else if (sessionScore > 30 * 60 && sessionScore <= 60 * 60) {
            newEventMap.put("UsageTime", "30-60min");
        } else {
            newEventMap.put("UsageTime", "1hour+");
        }

        newEventMap.put("Firmware", Build.VERSION.RELEASE);

        long nowTime = System.currentTimeMillis();
        long loginTime = SessionStats.getSessionTime();
        long activeDays;
        // Days are counted by whole days since the epoch, inclusive of both ends: a login time on
        // day N and now on day N+2 give 3, and a login time not before now gives 0.
        if (nowTime > loginTime) {
            activeDays = (nowTime / 86400000L - loginTime / 86400000L) + 1L;
        } else {
            activeDays = 0L;
        }
        newEventMap.put("UsageDays", String.valueOf(activeDays));

        EventTracker3.getInstance().logEvent("App_Opened", newEventMap);
    }

    /**
     * 结束会话
     */
    private void endSession() {
        // Guarded by the persisted started flag, so a repeated end only logs a warning.
        if (!getSettings().getBoolean("hs.app.session.started", false)) {
            Logger3.warn("UniformSessionManager", "endSession(), duplicated session END!");
        } else {
            Logger3.info("UniformSessionManager", "endSession(), start, thread id = " + Thread.currentThread().getId());
            // Totals are saved and App_Closed is logged even when session events are disabled;
            // only the broadcast, Uri notification and Autopilot end depend on event.enable.
            saveSessionInfo();

            //  App_Closed event
            EventTracker3.getInstance().logEvent("App_Closed", null);

            getSettings().putBoolean("hs.app.session.started", false);

            if (getSettings().getBoolean("hs.app.session.event.enable", true)) {
                Logger3.info("UniformSessionManager", "endSession(), notify session end, " + "event: " + "hs.app.session.SESSION_END");
                Intent intent = new Intent("hs.app.session.SESSION_END");
                intent.setPackage(context.getPackageName());
                // The count changes only at start, so the end broadcast carries the same
                // SESSION_ID as the matching start.
                int sessionId = sessionPrefs.getInt("hs.app.session.total_session_count", 0);
                intent.putExtra("hs.app.session.SESSION_ID", sessionId);

                broadcast(intent);

                Logger3.info("UniformSessionManager", "endSession(), before notify session end");
                context.getContentResolver().notifyChange(getEndUri().buildUpon().appendEncodedPath(String.valueOf(sessionPrefs.getInt("hs.app.session.total_session_count", 0))).build(), null);
                Logger3.info("UniformSessionManager", "endSession(), after notify session end");

                // AP event
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AutopilotBridge.endManualSession(context);
                    }
                });
            }

            // Cleared on every end, whatever the event setting.
            getSettings().putBoolean("hs.app.session.cached.event", false);

            Logger3.info("UniformSessionManager", "endSession(), stop, thread id = " + Thread.currentThread().getId());
        }
    }

    /*
     * 获取第一次打开session的时间
     */
    public long getFirstSessionStartTime() {
        // Zero until the first session has started.
        return sessionPrefs.getLong("hs.app.session.first_session_start_time", 0);
    }

    /**
     * @return current session start time
     */
    public long getCurrentStartTime() {
        // Epoch milliseconds written by loadSessionInfo, or 0 before any session.
        return getSettings().getLong("hs.app.session.current.start.time", 0);
    }

    /**
     * @return 所有session累计时间, 单位：秒
     */
    public float getTotalUsageSeconds() {
        return sessionPrefs.getFloat("hs.app.session.total_usage_seconds", 0);
    }

    /**
     * @return 所有session的总数量
     */
    public int getTotalSessionCount() {
        return sessionPrefs.getInt("hs.app.session.total_session_count", 0);
    }

    public VersionInfo getLastVersionInfo() {
        return VersionInfo.parse(sessionPrefs.getString("hs.app.session.LAST_VERSION_INFO", null));
    }

    private void loadSessionInfo() {
        long startTime = System.currentTimeMillis();
        // Written first because saveSessionInfo measures the session duration from this value.
        getSettings().putLong("hs.app.session.current.start.time", startTime);

        int sessionCount = sessionPrefs.getInt("hs.app.session.total_session_count", 0);
        sessionCount++;
        sessionPrefs.putInt("hs.app.session.total_session_count", sessionCount);

        Logger3.info("UniformSessionManager", "loadSessionInfo(), session id = " + sessionCount);

        // Records the first start time once; later sessions find a positive value and leave it
        // unchanged.
        if (sessionPrefs.getLong("hs.app.session.first_session_start_time", 0) <= 0) {
            sessionPrefs.putLong("hs.app.session.first_session_start_time", startTime);
        }
    }

    private void saveSessionInfo() {
        long endTime = System.currentTimeMillis();
        // Long division happens before the float conversion, so partial seconds are dropped: a
        // 2500 ms session adds 2.0.
        float sessionDuration = (endTime - getCurrentStartTime()) / 1000;

        float totalUsageSeconds = sessionPrefs.getFloat("hs.app.session.total_usage_seconds", 0);
        totalUsageSeconds += sessionDuration;
        sessionPrefs.putFloat("hs.app.session.total_usage_seconds", totalUsageSeconds);
        sessionPrefs.putLong("hs.app.session.last_session_end_time", endTime);

        Logger3.info("UniformSessionManager", "saveSessionInfo(), "
                + "totalUsageMillis: " + totalUsageSeconds + ", " + "sessionDuration:" + sessionDuration);

        if (!versionInfoSaved) {
            VersionInfo versionInfo = new VersionInfo();
            versionInfo.versionName = AdsSwitch.getVersionName(context);
            versionInfo.versionCode = AdsSwitch.getVersionCode(context);
            versionInfo.buildNumber = AdsSwitch.getBuildNumber();

            // Stored as the VersionInfo string form, which getLastVersionInfo reads back through
            // VersionInfo.parse.
            sessionPrefs.putString("hs.app.session.LAST_VERSION_INFO", versionInfo.toString());
            versionInfoSaved = true;
        }
    }

    private void broadcast(Intent intent) {
        try {
            // A failing broadcast is only printed, so it never interrupts session start or end.
            context.sendBroadcast(intent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    Uri getStartUri() {
        // The authority is the package name plus .framework_session; startSession and endSession
        // append the session count to these paths.
        return Uri.parse("content://" + context.getPackageName() + ".framework_session/start");
    }

    Uri getEndUri() {
        return Uri.parse("content://" + context.getPackageName() + ".framework_session/end");
    }

}
