/*
 * Keeps per-way send and click statistics in inter-process preferences, one preference file per
 * way, and picks which external way to use next. Send and click helpers update totals, last-send
 * times and today's count. fetchValidExternalWay asks each way whether it is valid and ranks valid
 * ways by click rate, then by priority. A shared file records the last send by any way, and each
 * way's validity check compares it with getAnyoneIntervalMillis.
 */
package com.selrotor.booster;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExternalControlUtils {
    /**
     * Way ids; getPrefFileName maps each one to its own preference file.
     */
    public static final int EXTERNAL_WAY_NOTIFICATION = 1;
    public static final int EXTERNAL_WAY_ALERT = 2;
    public static final int EXTERNAL_WAY_BANNER = 3;

    /**
     * These key names are reused in every way's file. The same key holds a different way's value
     * depending on which file it is read from.
     */
    private static final String PREF_KEY_ALERT_SEND_TOTAL_COUNT = "PREF_KEY_ALERT_SEND_TOTAL_COUNT";
    private static final String PREF_KEY_ALERT_CLICK_TOTAL_COUNT = "PREF_KEY_ALERT_CLICK_TOTAL_COUNT";
    private static final String PREF_KEY_ALERT_LAST_SEND_TIME = "PREF_KEY_ALERT_LAST_SEND_TIME";
    private static final String PREF_KEY_ALERT_TODAY_SEND_COUNT = "PREF_KEY_ALERT_TODAY_SEND_COUNT";
    private static final String PREF_KEY_ALERT_DAY_SEND_LIMIT = "PREF_KEY_ALERT_DAY_SEND_LIMIT";
    private static final String PREF_KEY_ALERT_DAY_SEND_LIMIT_UPDATE_TIME = "PREF_KEY_ALERT_DAY_SEND_LIMIT_UPDATE_TIME";

    /**
     * Stored in a separate shared file, so it tracks the most recent send across all ways.
     */
    private static final String PREF_KEY_ANYONE_LAST_SEND_TIME = "PREF_KEY_ANYONE_LAST_SEND_TIME";

    /**
     * A valid way with its current click rate and a fixed tiebreak priority (notification 3, alert
     * 2, banner 1).
     */
    static class WayCandidate{
        int way;
        float rate;
        int priority;
        WayCandidate(int way,float rate,int priority){
            this.way = way;
            this.rate = rate;
            this.priority = priority;
        }
    }

    /**
     * Returns the chosen way id, or -1 when no way is valid.
     */
    public static int fetchValidExternalWay(){
        Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalControlUtils fetchValidExternalWay()");
        List<WayCandidate> waysCandidate = new ArrayList<>();
        // The strategy is fixed to "push".
        if ("all".equalsIgnoreCase("push")){
            if (ExternalNotification.isNotificationValid()){
                waysCandidate.add(new WayCandidate(EXTERNAL_WAY_NOTIFICATION,getClickRate2(EXTERNAL_WAY_NOTIFICATION,1,3),3));
            }

            if (ExternalAlert.isAlertValid()){
                waysCandidate.add(new WayCandidate(EXTERNAL_WAY_ALERT,getClickRate2(EXTERNAL_WAY_ALERT,1,4),2));
            }

            if (ExternalBanner.isBannerValid()){
                waysCandidate.add(new WayCandidate(EXTERNAL_WAY_BANNER,getClickRate2(EXTERNAL_WAY_BANNER,1,4),1));
            }
        }else if ("push".equalsIgnoreCase("push")){
            if (ExternalNotification.isNotificationValid()){
                waysCandidate.add(new WayCandidate(EXTERNAL_WAY_NOTIFICATION,getClickRate2(EXTERNAL_WAY_NOTIFICATION,1,3),3));
            }
        }

        int externalWay = -1;
        if (waysCandidate.isEmpty()){
            Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalControlUtils fetchValidExternalWay() " +
                    "The ExternalWays is Empty. The Result ExternalWay is " + externalWay);
        }else if (waysCandidate.size() == 1){
            // A single candidate is returned without sorting.
            externalWay = waysCandidate.remove(0).way;
            Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalControlUtils fetchValidExternalWay() " +
                    "The ExternalWays's size is 1. The Result ExternalWay is " + externalWay);
        }else{
            // Higher click rate first, then higher priority.
            Collections.sort(waysCandidate, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareCandidates((WayCandidate) lhs,(WayCandidate) rhs);
                }

                public int compareCandidates(WayCandidate lhs, WayCandidate rhs) {
                    int result = -1;
                    if (lhs.rate > rhs.rate){
                        result = -1;
                    }else if (lhs.rate < rhs.rate){
                        result = 1;
                    }else{
                        if (lhs.priority > rhs.priority){
                            result = -1;
                        }else if (lhs.priority < rhs.priority){
                            result = 1;
                        }else{
                            result = 0;
                        }
                    }
                    return result;
                }
            });
            // After sorting, index 0 holds the highest click rate.
            externalWay = waysCandidate.remove(0).way;
            Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalControlUtils fetchValidExternalWay() " +
                    "The Result ExternalWay is " + externalWay);
        }
        return externalWay;
    }

    /**
     * A missing total reads as 2, so the first recorded send stores 3. This matches the default of
     * 3 that getClickRate2 uses for sends.
     */
    static void incrementSendCount(int externalWay){
        InterProcessPreferences store = InterProcessPreferences.create(AppContext2.getContext(), getPrefFileName(externalWay));
        int count = store.getIntInterProcess(PREF_KEY_ALERT_SEND_TOTAL_COUNT, 2);
        store.putIntInterProcess(PREF_KEY_ALERT_SEND_TOTAL_COUNT, count + 1);
    }

    /**
     * A missing total reads as 1, so the first recorded click stores 2.
     */
    static void incrementClickCount(int externalWay){
        InterProcessPreferences store = InterProcessPreferences.create(AppContext2.getContext(), getPrefFileName(externalWay));
        int count = store.getIntInterProcess(PREF_KEY_ALERT_CLICK_TOTAL_COUNT, 1);
        store.putIntInterProcess(PREF_KEY_ALERT_CLICK_TOTAL_COUNT, count + 1);
    }

    /**
     * The defaults stand in for missing keys. With nothing stored and defaults (1, 3), the rate is
     * 1/3 ≈ 0.333. After two sends and no clicks, the totals are 1 click and 4 sends, so the rate
     * is 0.25. A stored send count of 0 makes the float division give Infinity, or NaN with 0
     * clicks, rather than throw.
     */
    static float getClickRate2(int externalWay,int durClickCount,int defSendCount){
        int clickCount  =  InterProcessPreferences.create(AppContext2.getContext(), getPrefFileName(externalWay)).getIntInterProcess(PREF_KEY_ALERT_CLICK_TOTAL_COUNT, durClickCount);
        int sendCount = InterProcessPreferences.create(AppContext2.getContext(), getPrefFileName(externalWay)).getIntInterProcess(PREF_KEY_ALERT_SEND_TOTAL_COUNT, defSendCount);
        float clickRate = 1.0f * clickCount / sendCount;
        Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalControlUtils getClickRate() " +
                "externalWay = " + externalWay + " clickCount = " + clickCount + " sendCount = " + sendCount + " clickRate = " + clickRate);
        return clickRate;
    }

    static void setDaySendLimit(int externalWay,int sendLimit){
        InterProcessPreferences.create(AppContext2.getContext(), getPrefFileName(externalWay)).putIntInterProcess(PREF_KEY_ALERT_DAY_SEND_LIMIT, sendLimit);
    }

    /**
     * The caller's default is returned until setDaySendLimit has stored a value for this way.
     */
    static int getDaySendLimit(int externalWay,int durSendLimit){
        return InterProcessPreferences.create(AppContext2.getContext(), getPrefFileName(externalWay)).getIntInterProcess(PREF_KEY_ALERT_DAY_SEND_LIMIT, durSendLimit);
    }

    static void setDaySendLimitUpdateTime(int externalWay,long time){
        InterProcessPreferences.create(AppContext2.getContext(), getPrefFileName(externalWay)).putLongInterProcess(PREF_KEY_ALERT_DAY_SEND_LIMIT_UPDATE_TIME, time);
    }

    /**
     * Returns 0 until a time is stored, and time 0 is not today.
     */
    static long getDaySendLimitUpdateTime(int externalWay){
        return InterProcessPreferences.create(AppContext2.getContext(), getPrefFileName(externalWay)).getLongInterProcess(PREF_KEY_ALERT_DAY_SEND_LIMIT_UPDATE_TIME, 0L);
    }

    /**
     * Also updates the shared last-send time, so a send by any way starts the global interval.
     */
    static void recordLastSend(int externalWay,long sendTime){
        InterProcessPreferences.create(AppContext2.getContext(), getPrefFileName(externalWay)).putLongInterProcess(PREF_KEY_ALERT_LAST_SEND_TIME, sendTime);
        setAnyoneLastSendTime(sendTime);
    }

    static long getLastSendTime(int externalWay){
        return InterProcessPreferences.create(AppContext2.getContext(), getPrefFileName(externalWay)).getLongInterProcess(PREF_KEY_ALERT_LAST_SEND_TIME, 0L);
    }

    static void setTodaySendCount(int externalWay,int todaySendWay){
        InterProcessPreferences.create(AppContext2.getContext(), getPrefFileName(externalWay)).putIntInterProcess(PREF_KEY_ALERT_TODAY_SEND_COUNT, todaySendWay);
    }

    /**
     * Has a side effect: if this way's last send was not today, the stored count is reset to 0 and
     * 0 is returned. Otherwise the stored count is returned. With no send stored, the last-send
     * time is 0 and the count resets.
     */
    static int getTodaySendCount(int externalWay){
        int todaySendCount = 0;
        if (!TimeUtils.isToday(getLastSendTime(externalWay))) {
            InterProcessPreferences.create(AppContext2.getContext(), getPrefFileName(externalWay)).putIntInterProcess(PREF_KEY_ALERT_TODAY_SEND_COUNT, 0);
        } else {
            todaySendCount = InterProcessPreferences.create(AppContext2.getContext(), getPrefFileName(externalWay)).getIntInterProcess(PREF_KEY_ALERT_TODAY_SEND_COUNT, 0);
        }
        return todaySendCount;
    }

    // Whether the given time is at or after the start of yesterday.
    static boolean isSinceYesterday(long preClearTime) {
        boolean isSinceYesterday = false;
        Calendar yesterdayCalendar = Calendar.getInstance();
        // One day is 86,400,000 ms, which fits in an int, so the multiplication doesn't overflow.
        yesterdayCalendar.setTimeInMillis(System.currentTimeMillis() - 24 * 60 * 60 * 1000);

        Calendar todayBeginTime = Calendar.getInstance();
        // Takes yesterday's year, month and day and sets the clock to 00:00:00. At 10:00 on the
        // 15th, the threshold is midnight at the start of the 14th.
        todayBeginTime.set(yesterdayCalendar.get(Calendar.YEAR),
                yesterdayCalendar.get(Calendar.MONTH),
                yesterdayCalendar.get(Calendar.DAY_OF_MONTH),
                0,
                0,
                0);

        if (preClearTime >= todayBeginTime.getTimeInMillis()) {
            isSinceYesterday = true;
        }
        return isSinceYesterday;
    }

    private static void setAnyoneLastSendTime(long time){
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_external_control_multi_process").putLongInterProcess(PREF_KEY_ANYONE_LAST_SEND_TIME, time);
    }

    static long getAnyoneLastSendTime(){
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_external_control_multi_process").getLongInterProcess(PREF_KEY_ANYONE_LAST_SEND_TIME, 0L);
    }

    /**
     * One hour must pass after any way's send before a way counts as valid again.
     */
    static long getAnyoneIntervalMillis(){
        return 3600000L;
    }

    /**
     * Any value other than the three way ids gives an empty name.
     */
    private static String getPrefFileName(int externalWay){
        String prefName = "";
        switch (externalWay){
            case EXTERNAL_WAY_NOTIFICATION:
                prefName = "optimizer_external_notification_multi_process";
                break;
            case EXTERNAL_WAY_ALERT:
                prefName = "optimizer_external_alert_multi_process";
                break;
            case EXTERNAL_WAY_BANNER:
                prefName = "optimizer_external_banner_multi_process";
                break;
        }
        return prefName;
    }
}
