/*
 * Records banner-way events in the per-way counters kept by ExternalControlUtils. A send bumps the
 * total send count, stamps the last-send time for this way and for all ways, then bumps today's
 * count. A click bumps the total click count.
 */
package com.selrotor.booster;

public class ExternalBanner {
    public static void sendBanner(){
        Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalBanner handleSendAction()");
        ExternalControlUtils.incrementSendCount(ExternalControlUtils.EXTERNAL_WAY_BANNER);
        ExternalControlUtils.recordLastSend(ExternalControlUtils.EXTERNAL_WAY_BANNER, System.currentTimeMillis());
        // recordLastSend has already stamped today, so getTodaySendCount returns the stored count
        // plus one instead of clearing it.
        ExternalControlUtils.setTodaySendCount(ExternalControlUtils.EXTERNAL_WAY_BANNER,(ExternalControlUtils.getTodaySendCount(ExternalControlUtils.EXTERNAL_WAY_BANNER) + 1));
    }

    /**
     * Only the click total changes; click rate is later computed from this count and the send
     * total.
     */
    public static void clickBanner(){
        Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalBanner handleClickAction()");
        ExternalControlUtils.incrementClickCount(ExternalControlUtils.EXTERNAL_WAY_BANNER);
    }

    /**
     * Always returns false, so fetchValidExternalWay never offers the banner way.
     */
    static boolean isBannerValid(){
        Logger3.log("EXTERNAL_RR_CONTROLLER","ExternalBanner isValid() " +
                "Because of Banner Switch,Return false!");
        return false;
    }
}
