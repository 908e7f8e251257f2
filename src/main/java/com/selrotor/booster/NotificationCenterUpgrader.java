/*
 * Runs a one-time migration guarded by a flag in a cross-process preferences file. When exactly
 * one of the ignore and block modes is enabled, the matching list migration runs.
 */
package com.selrotor.booster;

public class NotificationCenterUpgrader {
    public static void upgradeIfNeeded() {
        InterProcessPreferences notificationCenterPrefs = InterProcessPreferences.create(
                AppContext2.getContext(), "optimizer_notification_center_upgrade");
        if (!notificationCenterPrefs.getBoolean("PREF_KEY_HAVE_PROCESS_UPGRADE", false)) {
            if (JunkDataRepository.isIgnoreEnabled() && !JunkDataRepository.isBlockEnabled()) {
                JunkDataRepository.migrateToIgnoreList();
            } else if (JunkDataRepository.isBlockEnabled() && !JunkDataRepository.isIgnoreEnabled()) {
                JunkDataRepository.migrateToBlockList();
            }
            // The flag is set even when neither mode or both modes were on, so later calls skip
            // the migration entirely.
            notificationCenterPrefs.putBoolean("PREF_KEY_HAVE_PROCESS_UPGRADE", true);
        }
    }
}
