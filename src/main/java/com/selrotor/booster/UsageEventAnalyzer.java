/*
 * Turns the system's foreground and background usage events in a time range into per-hour
 * PackageDayKey records of app sessions, and folds stored keys into per-app UsageRecord counts.
 * getUsageEvents builds filter sets from the installed app list, then feeds each transition
 * through processEvent, a state machine that groups consecutive events of one package into an
 * EventSession. When the package changes, the finished session goes to collectSession, which emits
 * keys only if it lasted at least five seconds. A last call with a null event flushes the session
 * still open, and the session's state value travels into each key as its slot.
 */
package com.selrotor.booster;

import android.annotation.TargetApi;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UsageEventAnalyzer {
    /**
     * Returns null without usage-stats permission, on an unsupported version or without a
     * UsageStatsManager; otherwise a possibly empty list whose keys hold timestamps in seconds.
     */
    public static List<PackageDayKey> getUsageEvents(long startTimeMillis, long endTimeMillis) {
        if (!PermissionHelper.hasUsageStatsPermission()) {
            return null;
        }
        // Uptime is read only to log how long each phase took.
        long now = SystemClock.uptimeMillis();
        List<PackageDayKey> eventDataList = new ArrayList<>();
        Set<String> launcherApps = new HashSet<>();
        Set<String> filterApp = new HashSet<>();
        List<HSAppInfo> apps = AppInfoList.getFilteredApps(new HSAppFilter().withAllApps());
        for (HSAppInfo appInfo : apps) {
            // Launcher and non-launchable packages, plus this app, are filtered so their sessions
            // are dropped, while launcherApps separately marks launcher events for the state
            // machine.
            if (appInfo.isLauncherApp() || !appInfo.isLaunchable()) {
                filterApp.add(appInfo.getPackageName());
            }
            if (appInfo.isLauncherApp()) {
                launcherApps.add(appInfo.getPackageName());
            }
        }
        // 过滤本身App
        filterApp.add(AppContextHolder.getContext().getPackageName());
        Logger3.info("LWJLog", "getEventDataMap prepare at " + (SystemClock.uptimeMillis() - now));
        if (!SmartDockCompat.isVersionSupported()) {
            return null;
        }
        UsageStatsManager usageStatsManager = null;
        // Any Throwable from getSystemService is logged and handled like a missing service.
        try {
            usageStatsManager = (UsageStatsManager) AppContextHolder.getContext().getSystemService(Context.USAGE_STATS_SERVICE);
        } catch (Throwable e) {
            Logger3.error("LWJLog", "get usageStatsManager crash");
        }
        if (usageStatsManager == null) {
            return null;
        }
        final UsageEvents usageEvents;
        usageEvents = usageStatsManager.queryEvents(startTimeMillis, endTimeMillis);

        EventSession eventSession = new EventSession();
        UsageEvents.Event lastEvent = null;// 上个事件
        int state = 0; // 当前状态
        while (usageEvents.hasNextEvent()) {
            // A fresh Event per iteration is needed because lastEvent and the session keep
            // references to earlier events; reusing one object would overwrite them.
            final UsageEvents.Event event = new UsageEvents.Event();
            usageEvents.getNextEvent(event);
            // Skipped event types do not update lastEvent, so gaps and package changes are
            // measured between consecutive transitions only.
            if (event.getEventType() != UsageEvents.Event.MOVE_TO_FOREGROUND
                    && event.getEventType() != UsageEvents.Event.MOVE_TO_BACKGROUND) {
                continue;
            }
            state = processEvent(state, eventSession, lastEvent, event, launcherApps, filterApp, endTimeMillis, eventDataList);
            lastEvent = event;
        }
        // The null event forces a package change so the session still open is collected.
        processEvent(state, eventSession, lastEvent, null, launcherApps, filterApp, endTimeMillis, eventDataList);

        Logger3.info("LWJLog", "getEventDataMap " + eventDataList.size() + " spent " + (SystemClock.uptimeMillis() - now));
        return eventDataList;
    }

    /**
     * One run of events from a single package; state is copied into each emitted key, being 0
     * after reset, 2 when closed from the pending state, and 1 when opened after the
     * launcher-pending state.
     */
    static class EventSession {
        private final List<UsageEvents.Event> events = new ArrayList<>();
        private int state;

        private EventSession() {
            this.state = 0;
        }

        @TargetApi(22)
        private long getDuration() {
            if (events.size() > 0) {
                return events.get(events.size() - 1).getTimeStamp() - events.get(0).getTimeStamp();
            }
            return 0;
        }

        private void reset() {
            this.events.clear();
            this.state = 0;
        }

        private void addEvent(UsageEvents.Event event) {
            if (event != null) {
                this.events.add(event);
            }
        }
    }

    /**
     * STATE_ORIGIN applies only before the first event, since processEvent never returns 0 from
     * any case.
     */
    private static final int STATE_ORIGIN = 0;
    private static final int STATE_NEXT = 1;
    private static final int STATE_SESSION_BEGIN = 2;
    private static final int STATE_SESSION_BEGIN_PENDING = 3; // session 刚结束，可能为 launcher 或用户行为
    private static final int STATE_SESSION_BEGIN_PENDING_LAUNCHER = 4; // session 刚结束，只可能为 launcher

    /**
     * Derives three flags: newApp when the package differs from the previous transition,
     * longTimeInterval when the gap exceeds 10 s, and isLauncher; for the final null event they
     * are forced to a launcher foreground in a new app, with the gap measured to endTimeMillis
     * against 1 s.
     */
    @TargetApi(22)
    private static int processEvent(int currentState, EventSession eventSession,
                                    UsageEvents.Event lastEvent, UsageEvents.Event event,
                                    Set<String> launcherApps, Set<String> appFilters,
                                    long endTimeMillis, List<PackageDayKey> eventDataList) {
        int nextState;
        final int eventType;
        boolean newApp, longTimeInterval, isLauncher;
        if (event != null) {
            newApp = lastEvent == null
                    || !TextUtils.equals(event.getPackageName(), lastEvent.getPackageName());
            eventType = event.getEventType();
            longTimeInterval = lastEvent != null
                    && (event.getTimeStamp() - lastEvent.getTimeStamp()) > 10 * DateUtils.SECOND_IN_MILLIS;
            isLauncher = launcherApps.contains(event.getPackageName());
        } else {
            // 最后一个event, 强制 block
            newApp = true;
            eventType = UsageEvents.Event.MOVE_TO_FOREGROUND;
            longTimeInterval = lastEvent != null
                    && (endTimeMillis - lastEvent.getTimeStamp()) > DateUtils.SECOND_IN_MILLIS;
            isLauncher = true;
        }

        // 判断下一个状态
        switch (currentState) {
            // The first event opens the session; foreground leads to SESSION_BEGIN, background to
            // NEXT.
            case STATE_ORIGIN:
                nextState = eventType == UsageEvents.Event.MOVE_TO_FOREGROUND ? STATE_SESSION_BEGIN : STATE_NEXT;
                eventSession.reset();
                eventSession.addEvent(event);
                break;
            // After a background event, another background stays here; a foreground after more
            // than 10 s goes to PENDING_LAUNCHER for a launcher, else PENDING if the session
            // lasted under 2 s, else SESSION_BEGIN. For example, a 1.5 s session followed 12 s
            // later by another app's foreground gives PENDING.
            case STATE_NEXT:
                if (eventType == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                    nextState = STATE_NEXT;
                } else if (longTimeInterval) {
                    if (isLauncher) {
                        nextState = STATE_SESSION_BEGIN_PENDING_LAUNCHER;
                    } else {
                        if (eventSession.getDuration() < DateUtils.SECOND_IN_MILLIS * 2) {
                            nextState = STATE_SESSION_BEGIN_PENDING;
                        } else {
                            nextState = STATE_SESSION_BEGIN;
                        }
                    }
                } else {
                    nextState = STATE_SESSION_BEGIN;
                }

                // A package change closes the session, collecting it unless the previous package
                // is filtered, and starts a new one with this event; the same package only extends
                // it.
                if (newApp) {
                    if (lastEvent != null && !appFilters.contains(lastEvent.getPackageName())) {
                        eventDataList.addAll(collectSession(eventSession));
                    }
                    eventSession.reset();
                    eventSession.addEvent(event);
                } else {
                    eventSession.addEvent(event);
                }

                break;
            // Stays in SESSION_BEGIN on foreground and returns to NEXT on background.
            case STATE_SESSION_BEGIN:
                nextState = eventType == UsageEvents.Event.MOVE_TO_FOREGROUND ? STATE_SESSION_BEGIN : STATE_NEXT;
                if (newApp) {
                    if (lastEvent != null && !appFilters.contains(lastEvent.getPackageName())) {
                        eventDataList.addAll(collectSession(eventSession));
                    }
                    eventSession.reset();
                    eventSession.addEvent(event);
                } else {
                    eventSession.addEvent(event);
                }
                break;
            case STATE_SESSION_BEGIN_PENDING:
                // Holds PENDING until the package changes, then resumes by event type.
                nextState = newApp ? (eventType == UsageEvents.Event.MOVE_TO_FOREGROUND ? STATE_SESSION_BEGIN : STATE_NEXT) : STATE_SESSION_BEGIN_PENDING;
                if (newApp) {
                    // Set before collectSession so the finished session's keys carry 2; the reset
                    // that follows returns the new session to 0.
                    eventSession.state = 2;
                    if (lastEvent != null && !appFilters.contains(lastEvent.getPackageName())) {
                        eventDataList.addAll(collectSession(eventSession));
                    }
                    eventSession.reset();
                    eventSession.addEvent(event);
                } else {
                    eventSession.addEvent(event);
                }
                break;
            case STATE_SESSION_BEGIN_PENDING_LAUNCHER:
                // Stays here while launcher events continue, otherwise resumes by event type.
                nextState = isLauncher ? STATE_SESSION_BEGIN_PENDING_LAUNCHER : (eventType == UsageEvents.Event.MOVE_TO_FOREGROUND ? STATE_SESSION_BEGIN : STATE_NEXT);

                if (newApp) {
                    if (lastEvent != null && !appFilters.contains(lastEvent.getPackageName())) {
                        eventDataList.addAll(collectSession(eventSession));
                    }
                    eventSession.reset();
                    eventSession.events.add(event);
                    // Applied after reset, so it labels the newly opened session, which keeps 1
                    // unless a later PENDING closure relabels it 2.
                    eventSession.state = 1;
                } else {
                    eventSession.events.add(event);
                }
                break;
            default:
                nextState = currentState;
        }

        return nextState;
    }

    @TargetApi(22)
    private static List<PackageDayKey> collectSession(EventSession session) {
        List<PackageDayKey> list = new ArrayList<>();
        int lastHour = -1;
        if (session.getDuration() >= 5 * DateUtils.SECOND_IN_MILLIS) {
            for (UsageEvents.Event event : session.events) {
                final int hour = getHourOfDay(event.getTimeStamp());
                if (hour != lastHour) {
                    lastHour = hour;
                    list.add(new PackageDayKey(event.getPackageName(), event.getTimeStamp()/1000, session.state));
                }
            }
        }
        return list;
    }

    /**
     * Merges keys into UsageRecords by UsageRecord.getKey(), keeping first-seen order through the
     * LinkedHashMap; slot −1 subtracts 4, slot 0 adds 1, and slots 1 and 2 add an amount that
     * depends on hourOfDay.
     */
    public static List<UsageRecord> buildUsagePatterns(List<PackageDayKey> keys, final int hourOfDay) {
        List<UsageRecord> usagePatterns;
        long now = SystemClock.uptimeMillis();
        final Map<String, UsageRecord> map = new LinkedHashMap<>();

        for (PackageDayKey key : keys) {
            GregorianCalendar calendar = new GregorianCalendar();
            // Key timestamps are seconds, so they are multiplied back to milliseconds.
            final UsageRecord eventData = new UsageRecord(key.packageName, key.timeMillis * 1000L, calendar);
            if (!map.containsKey(eventData.getKey())) {
                map.put(eventData.getKey(), eventData);
            }
            switch (key.slot) {
                case -1:
                    map.get(eventData.getKey()).addCount(-4);
                    break;
                case 0:
                    map.get(eventData.getKey()).addCount(1);
                    break;
                case 1:
                    final int addCount = hourOfDay == key.slot ? 4 : 1;
                    map.get(eventData.getKey()).addCount(addCount);
                    break;
                case 2:
                    final int addCount2 = hourOfDay == key.slot ? 1 : 0;
                    map.get(eventData.getKey()).addCount(addCount2);
                default:
                    break;
            }
        }
        Logger3.info("LWJLog", "toUsagePatternList spent: " + (SystemClock.uptimeMillis() - now));
        usagePatterns = new ArrayList<>(map.values());
        return usagePatterns;
    }

    /**
     * Returns 0 to 23 in the device's default time zone.
     */
    private static int getHourOfDay(long timeStampMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStampMillis);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
