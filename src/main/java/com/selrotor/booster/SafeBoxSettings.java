package com.selrotor.booster;

/**
 * Whether the safe box is offered on this device, and how often its promotions have been shown:
 * the launch page, the alert after leaving a gallery app and the done-page result.
 */
public class SafeBoxSettings {

    private static InterProcessPreferences prefs() {
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_box");
    }

    public static boolean isEnabled() {
        return FeatureSupport.isSafeBoxSupported();
    }

    public static int getLaunchCount() {
        return prefs().getInt("PREF_KEY_SAFE_BOX_LAUNCH_COUNT", 0);
    }

    public static void setLaunchCount(int count) {
        prefs().putInt("PREF_KEY_SAFE_BOX_LAUNCH_COUNT", count);
    }

    public static int getBackLaunchCount() {
        return prefs().getInt("PREF_KEY_SAFE_BOX_BACK_LAUNCH_COUNT", 0);
    }

    public static void setBackLaunchCount(int count) {
        prefs().putInt("PREF_KEY_SAFE_BOX_BACK_LAUNCH_COUNT", count);
    }

    public static int getShowCount() {
        return prefs().getInt("PREF_KEY_SAFE_BOX_RESULT_SHOW_COUNT", 0);
    }

    public static void setShowCount(int count) {
        prefs().putInt("PREF_KEY_SAFE_BOX_RESULT_SHOW_COUNT", count);
    }
}
