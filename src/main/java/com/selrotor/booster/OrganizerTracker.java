package com.selrotor.booster;

/**
 * Times the notification access step of the organizer: the callers mark when the user is sent to
 * the access screen and when access arrives, and the time between is logged.
 */
public class OrganizerTracker {

    private static final String PREFS = "optimizer_notification_organizer";
    private static final String KEY_AUTHORIZE_START = "PREF_KEY_AUTHORIZE_START_TIME";

    public static void trackAuthorizationStarted() {
        InterProcessPreferences.create(AppContext2.getContext(), PREFS)
                .putLongInterProcess(KEY_AUTHORIZE_START, System.currentTimeMillis());
    }

    public static void trackAuthorizedPage() {
        trackAuthorizationStarted();
    }

    public static void onAuthorizePageViewed() {
        trackAuthorizationStarted();
    }

    /** Logs the seconds the user took; nothing when no start was marked. */
    public static void trackAuthorizationSucceeded() {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), PREFS);
        long start = prefs.getLongInterProcess(KEY_AUTHORIZE_START, 0);
        if (start > 0) {
            long seconds = Math.max(0, System.currentTimeMillis() - start) / 1000;
            EventLogger.logEvent("NotiOrganizer_Authorize_Duration", "Seconds", String.valueOf(seconds));
            prefs.putLongInterProcess(KEY_AUTHORIZE_START, 0);
        }
    }

    public static void trackActivated() {
        trackAuthorizationSucceeded();
    }

    public static void onAuthorizeSuccess() {
        trackAuthorizationSucceeded();
    }
}
