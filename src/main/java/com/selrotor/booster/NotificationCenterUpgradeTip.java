/*
 * Shows an upgrade alert at app launch at most once, using the PREF_KEY_HAVE_TIPPED flag in an
 * inter-process preference file as the record. markTipShown can set that flag ahead of time so the
 * alert never appears.
 */
package com.selrotor.booster;

public class NotificationCenterUpgradeTip implements AppLaunchContent {
    /**
     * Sets the flag only if it has never been written and the organizer reports neither junk nor
     * private items; once any value is stored, this does nothing.
     */
    public static void markTipShown() {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_notification_center_content");
        if (!prefs.contains("PREF_KEY_HAVE_TIPPED") && !OrganizerPrefs.hasJunkItems() && !OrganizerPrefs.hasPrivateItems()) {
            prefs.putBoolean("PREF_KEY_HAVE_TIPPED", true);
        }
    }

    @Override
    public String getContentKey() {
        return "NotificationCenterUpgradeAlert";
    }

    @Override
    public boolean isValid() {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_notification_center_content");
        // A missing key reads as false, so the tip stays valid until something writes true.
        return !prefs.getBoolean("PREF_KEY_HAVE_TIPPED", false);
    }

    @Override
    public void showOnAppLaunch(BoosterBaseActivity activity) {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_notification_center_content");
        // Written before the dialog is shown, so isValid returns false from here on.
        prefs.putBoolean("PREF_KEY_HAVE_TIPPED", true);
        activity.showDialogSafely(new UpgradeAlertDialog(activity));
    }
}
