package com.selrotor.booster;

/**
 * Analytics of the done pages' content cards.
 */
public class DonePageTracker {

    public static void onContentClicked() {
        EventLogger.logEvent("DonePage_Content_Clicked");
    }
}
