/*
 * Records alert-way events in the per-way counters kept by ExternalControlUtils. A send bumps the
 * total send count, stamps the last-send time for this way and for all ways, then bumps today's
 * count. A click bumps the total click count.
 */
package com.selrotor.booster;

public class ExternalAlert {

    public static void sendAlert(){
        Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalAlert handleSendAction()");
        ExternalControlUtils.incrementSendCount(ExternalControlUtils.EXTERNAL_WAY_ALERT);
        ExternalControlUtils.recordLastSend(ExternalControlUtils.EXTERNAL_WAY_ALERT, System.currentTimeMillis());
        // recordLastSend has already stamped today, so getTodaySendCount returns the stored count
        // plus one instead of clearing it.
        ExternalControlUtils.setTodaySendCount(ExternalControlUtils.EXTERNAL_WAY_ALERT,(ExternalControlUtils.getTodaySendCount(ExternalControlUtils.EXTERNAL_WAY_ALERT) + 1));
    }

    /**
     * Only the click total changes; click rate is later computed from this count and the send
     * total.
     */
    public static void clickAlert(){
        Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalAlert handleClickAction()");
        ExternalControlUtils.incrementClickCount(ExternalControlUtils.EXTERNAL_WAY_ALERT);
    }

    /**
     * Always returns false, so fetchValidExternalWay never offers the alert way.
     */
    static boolean isAlertValid(){
        Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalAlert isValid() " +
                "Because of Alert Switch,Return false!");
        return false;
    }
}
