/*
 * Static shortcuts to the SessionManager2 singleton. getSessionScore gives total usage seconds,
 * getSessionTime the first session's start time, getSessionId the total session count, and
 * logEvent passes its strings to registerBlacklist.
 */
package com.selrotor.booster;

public class SessionStats {
    public static float getSessionScore() {
        return SessionManager2.getInstance().getTotalUsageSeconds();
    }
    public static long getSessionTime() {
        return SessionManager2.getInstance().getFirstSessionStartTime();
    }
    public static int getSessionId() {
        return SessionManager2.getInstance().getTotalSessionCount();
    }

    public static boolean isSessionActive() {
        return SessionManager2.getInstance().isSessionStarted();
    }
    public static void logEvent(String... sessions) {
        SessionManager2.getInstance().registerBlacklist(sessions);
    }
}
