package com.selrotor.booster;

/**
 * The user's switch for the promotions shown on done pages (the rate and feature alerts of the
 * AdDisplayManager), set from the done page's menu. It does not touch the ads of the ad networks,
 * which only the bought removal of ads turns off.
 */
public class AdSwitchSetting {
    private static final String PREFS = "optimizer_done_page_promotions";
    private static final String KEY_ENABLED = "PREF_KEY_PROMOTIONS_ENABLED";

    public static boolean isEnabled() {
        return InterProcessPreferences.create(AppContext2.getContext(), PREFS).getBoolean(KEY_ENABLED, true);
    }

    public static void setEnabled(boolean enabled) {
        InterProcessPreferences.create(AppContext2.getContext(), PREFS).putBoolean(KEY_ENABLED, enabled);
        applySetting();
    }

    /** Hands the stored switch, which another process may have changed, to the done pages. */
    public static void applySetting() {
        AdDisplayManager.getInstance().setPromotionsEnabled(isEnabled());
    }
}
