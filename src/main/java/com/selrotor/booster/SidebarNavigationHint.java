/*
 * Sets the toolbar's navigation icon from sidebar flags in the "optimizer_main" preferences.
 * markNewUser stores a new-user flag, and updateNavigationIcon picks an icon from the has-shown
 * and new-user flags. markSidebarShown acts only while pendingHint is true, and clearPendingHint
 * is what resets that field.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

/**
 * Function manager of the sidebar icon on toolbar
 */
public class SidebarNavigationHint {
    private boolean pendingHint = false;
    private Toolbar toolbar;

    public SidebarNavigationHint(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * Marks the user as new for the sidebar red point when enabled.
     */
    public static void markNewUser() {
        // Stored in the same "optimizer_main" file and key that updateNavigationIcon reads.
        if (AdsSwitch.isEnabled()) {
            InterProcessPreferences.create(AppContext2.getContext(), "optimizer_main")
                    .putBoolean("PREF_KEY_IS_NEW_USER_FOR_SIDEBAR_RED_POINT_WITH_AUTOPILOT", true);
        }
    }

    public void updateNavigationIcon(HomeActivity homeActivity) {
        InterProcessPreferences prefs = InterProcessPreferences.create(homeActivity, "optimizer_main");
        boolean showed = prefs.getBoolean("PREF_KEY_HAS_SHOWN_SIDEBAR", false);

        // The has-shown flag is checked before the new-user flag, so once it is set it decides the
        // icon.
        if (showed) {
            toolbar.setNavigationIcon(R.drawable.a4_);

        } else if (prefs.getBoolean("PREF_KEY_IS_NEW_USER_FOR_SIDEBAR_RED_POINT_WITH_AUTOPILOT", false)) {
            showDefaultIcon(homeActivity);

        } else {
            toolbar.setNavigationIcon(R.drawable.a4_);
        }
    }

    public void clearNavigationIcon() {
        // Passing null removes the navigation icon.
        toolbar.setNavigationIcon(null);
    }

    /**
     * Restores the navigation icon and records that the sidebar has been shown.
     */
    public void markSidebarShown(HomeActivity homeActivity) {
        if (pendingHint) {
            toolbar.setNavigationIcon(R.drawable.a4_);
            InterProcessPreferences prefs = InterProcessPreferences.create(homeActivity, "optimizer_main");
            boolean showed = prefs.getBoolean("PREF_KEY_HAS_SHOWN_SIDEBAR", false);
            // Writes only if the flag is still unset.
            if (!showed) {
                prefs.putBoolean("PREF_KEY_HAS_SHOWN_SIDEBAR", true);
            }
        }
    }

    public void clearPendingHint() {
        if (pendingHint) {
            pendingHint = false;
        }
    }

    private void showDefaultIcon(final Activity activity) {
        toolbar.setNavigationIcon(R.drawable.a4_);
    }

}
