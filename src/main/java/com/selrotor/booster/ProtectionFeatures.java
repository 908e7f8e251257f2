package com.selrotor.booster;

import android.content.Context;

/**
 * The Google-account protection of app lock: recovering a forgotten password through the Google
 * account. Google sign-in is not part of this build, so the feature reports itself unavailable and
 * the lock pages offer the security question instead.
 */
public class ProtectionFeatures {

    public static boolean isAvailable() {
        return false;
    }

    public static boolean isEnabled() {
        return isAvailable();
    }

    public static boolean isAccountRecoveryAvailable() {
        return isAvailable();
    }

    public static boolean isMenuClicked(Context context) {
        return InterProcessPreferences.create(context, "optimizer_app_lock_ui").getBoolean("PREF_KEY_PROTECTION_MENU_CLICKED", false);
    }

    public static void setMenuClicked(Context context) {
        InterProcessPreferences.create(context, "optimizer_app_lock_ui").putBoolean("PREF_KEY_PROTECTION_MENU_CLICKED", true);
    }
}
