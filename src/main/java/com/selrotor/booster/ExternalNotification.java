/*
 * Records notification-way events and decides whether a notification may be sent now. Sends and
 * clicks update the per-way counters in ExternalControlUtils, the same way as the other external
 * ways. isNotificationValid applies three gates in order: 30 minutes since this way's last send,
 * the global one-hour interval, and a daily send limit. On the first passing check of a new day,
 * it may adjust that limit once from the click rate.
 */
package com.selrotor.booster;

public class ExternalNotification {
    public static void sendNotification(){
        Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalNotification handleSendAction()");
        ExternalControlUtils.incrementSendCount(ExternalControlUtils.EXTERNAL_WAY_NOTIFICATION);
        ExternalControlUtils.recordLastSend(ExternalControlUtils.EXTERNAL_WAY_NOTIFICATION, System.currentTimeMillis());
        // recordLastSend has already stamped today, so getTodaySendCount returns the stored count
        // plus one instead of clearing it.
        ExternalControlUtils.setTodaySendCount(ExternalControlUtils.EXTERNAL_WAY_NOTIFICATION,(ExternalControlUtils.getTodaySendCount(ExternalControlUtils.EXTERNAL_WAY_NOTIFICATION) + 1));
    }

    public static void clickNotification(){
        Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalNotification handleClickAction()");
        ExternalControlUtils.incrementClickCount(ExternalControlUtils.EXTERNAL_WAY_NOTIFICATION);
    }

    static boolean isNotificationValid(){
        boolean isNotificationValid = false;

        // 1.Check the interval since this way's last send.
        long lastSendTime = ExternalControlUtils.getLastSendTime(ExternalControlUtils.EXTERNAL_WAY_NOTIFICATION);
        // With no stored send the last time is 0, so the interval is huge and this gate passes.
        long intervalTime = System.currentTimeMillis() - lastSendTime;
        // 1,800,000 ms is 30 minutes.
        if (intervalTime < 1800000L) {
            Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalNotification isValid() " +
                    "Because of SelfIntervalTime,Return false!");
            return false;
        }

        // 2.Check the interval since any way's last send.
        long anyoneIntervalTime = System.currentTimeMillis() - ExternalControlUtils.getAnyoneLastSendTime();
        // Reads the time of the last send by any way, so a recent alert or banner send would also
        // block here.
        if (anyoneIntervalTime < ExternalControlUtils.getAnyoneIntervalMillis()){
            Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalNotification isValid() " +
                    "The timeInterval of current and anyoneLastSend is " + anyoneIntervalTime);
            Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalNotification isValid() " +
                    "Because of AnyoneIntervalTime,Return false!");
            return false;
        }

        // 3.check day limit send count logic
        int todaySendCount = ExternalControlUtils.getTodaySendCount(ExternalControlUtils.EXTERNAL_WAY_NOTIFICATION);
        // Default limit of 3 applies until updateDaySendLimit first stores one.
        int DaySendLimit = ExternalControlUtils.getDaySendLimit(ExternalControlUtils.EXTERNAL_WAY_NOTIFICATION,3);
        // With the default limit of 3, a fourth notification on the same day is refused.
        if (todaySendCount >= DaySendLimit) {
            Logger3.log("EXTERNAL_RR_CONTROLLER", "ExternalNotification isValid() " +
                    "The SendCountOfToday is greater than DaySendLimit,Return false!");
            return false;
        }

        // getTodaySendCount returns 0 on the first check after a day change. If the last send was
        // yesterday or today, the limit is adjusted once here, and updateDaySendLimit blocks
        // repeats within the day.
        if (todaySendCount == 0) {
            if (ExternalControlUtils.isSinceYesterday(lastSendTime)) {
                updateDaySendLimit();
            }
        }

        isNotificationValid = true;

        Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalNotification " +
                "isValid() The Result is True.");
        return isNotificationValid;
    }

    // Adjusts the daily send limit once a day based on the click rate.
    private static void updateDaySendLimit(){
        // The update time is stored before adjusting, so later calls the same day return at once.
        if (TimeUtils.isToday(ExternalControlUtils.getDaySendLimitUpdateTime(ExternalControlUtils.EXTERNAL_WAY_NOTIFICATION))){
            return;
        }else{
            ExternalControlUtils.setDaySendLimitUpdateTime(ExternalControlUtils.EXTERNAL_WAY_NOTIFICATION,System.currentTimeMillis());
        }

        Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalNotification updateDaySendLimit() Start Update.");
        int DaySendLimit = ExternalControlUtils.getDaySendLimit(ExternalControlUtils.EXTERNAL_WAY_NOTIFICATION,3);
        Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalNotification updateDaySendLimit() The Old DaySendLimit is " + DaySendLimit);
        float clickRate = ExternalControlUtils.getClickRate2(ExternalControlUtils.EXTERNAL_WAY_NOTIFICATION,1 ,3);
        int newLimit = DaySendLimit;
        // Rates above 0.3 raise the limit by 2, up to a cap of 10: 3 becomes 5, and 9 becomes 10.
        if (clickRate > 0.3f && DaySendLimit < 10) {
            newLimit = DaySendLimit + 2;
            if (newLimit > 10) {
                newLimit = 10;
            }
            ExternalControlUtils.setDaySendLimit(ExternalControlUtils.EXTERNAL_WAY_NOTIFICATION,newLimit);
        } else if (clickRate < 0.15f && DaySendLimit > 1) {
            newLimit = DaySendLimit - 1;
            ExternalControlUtils.setDaySendLimit(ExternalControlUtils.EXTERNAL_WAY_NOTIFICATION,newLimit);
        }
        Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalNotification updateDaySendLimit() The New DaySendLimit is " + newLimit);
    }
}
