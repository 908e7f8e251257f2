/*
 * Static helpers shared by the organizer content views: they forward done-page notifications,
 * launch the organizer with or without listener access, and count displays. launchOrganizer and
 * recordContentViewed both write to the inter-process preferences file that
 * NotificationOrganizerContentCreator reads. The first raises the click count; the second raises
 * the display count and stamps the last display time.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class NotificationOrganizerHelper {

    static void showNotification(final Activity activity, final String result, final String entrance, final String placement, final CharSequence title, final CharSequence subtitle) {
        NotificationUtils.showNotification(activity, result, entrance, placement, title, subtitle);
    }

    /**
     * Marks an organizer run as pending. If already authorized, it starts the organizer at once;
     * otherwise it exempts settings from the lock, shows a hint and polls for access. The click is
     * counted in both branches.
     */
    static void launchOrganizer(final SelectionListener listener, final String origin) {
        JunkDataRepository.setOrganizerPending(true);
        if (NotificationUtils.isAuthorized()) {
            final Intent intent = new Intent(AppContext2.getContext(), NotificationOrganizerActivity.class);
            intent.putExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME", origin);
            // NEW_TASK is needed because the activity is started from the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppContext2.getContext().startActivity(intent);
            final InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_notification_organizer_content");
            final int clickedCount = prefs.getIntInterProcess("ORGANIZER_CLICKED_COUNT", 0);
            prefs.putIntInterProcess("ORGANIZER_CLICKED_COUNT", clickedCount + 1);
            // A null listener skips the selection callback and, in this branch, the success event.
            if (listener != null) {
                listener.onSelected("NotificationCenter");
                EventLogger.logEvent("NotiOrganizer_ActivateSuccessfully", "Entrance", origin);
            }
        } else {
            final Handler handler = new Handler(Looper.getMainLooper());
            // A one-element array lets the Runnable update the counter across reposts.
            final int[] count = {0};
            // Checks every 2 seconds, up to 60 times, whether the permission has been granted
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Incremented before the check, so checks run at counts 1 to 60; a failure at
                    // count 60 falls to the final branch, about 120 s after the start.
                    count[0]++;
                    if (NotificationListenerChecker.isNotificationListenerEnabled(AppContext2.getContext())) {
                        NotificationManagerHelper.getInstance().dismissHintTip();
                        // Pairs with the addTempUnlockPackage call below. Every end of the chain
                        // ends the exemption exactly once.
                        LockSettings.removeTempUnlockPackage("com.android.settings");
                        OrganizerTracker.trackAuthorizationSucceeded();
                        final Intent intent = new Intent(AppContext2.getContext(), NotificationOrganizerActivity.class);
                        intent.putExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME", origin);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        AppContext2.getContext().startActivity(intent);
                        EventLogger.logEvent("NotiOrganizer_ActivateSuccessfully", "Entrance", origin);
                    } else if (count[0] < 60) {
                        // Each repost waits another 2 s.
                        handler.postDelayed(this, 2000L);
                    } else {
                        // Gives up: the settings exemption ends and the organizer is not launched.
                        LockSettings.removeTempUnlockPackage("com.android.settings");
                    }
                }
            }, 2000L);
            // Runs right after scheduling. The first check is 2 s away, so the exemption is in place
            // before any check can end it.
            LockSettings.addTempUnlockPackage("com.android.settings");
            OrganizerTracker.trackAuthorizationStarted();
            EventLogger.logEvent("NotiOrganizer_AuthorizedPageViewed", "Entrance", origin);
            // The hint text is formatted with the app name.
            final String format = AppContext2.getContext().getString(R.string.zi, AppContext2.getContext().getString(R.string.app_name));
            NotificationManagerHelper.getInstance().showHintTip(AppContext2.getContext(), format, 1002);
            final InterProcessPreferences prefs2 = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_notification_organizer_content");
            final int clickedCount2 = prefs2.getIntInterProcess("ORGANIZER_CLICKED_COUNT", 0);
            prefs2.putIntInterProcess("ORGANIZER_CLICKED_COUNT", clickedCount2 + 1);
            // The listener hears of the selection now; the success event is logged only later,
            // once access is detected.
            if (listener != null) {
                listener.onSelected("NotificationCenter");
            }
        }
    }

    /**
     * The label only names the analytics event. Each call adds one display and stamps the time.
     * For example, a count of 2 becomes 3, which with a DisplayCountLimit of 3 makes
     * isContentValid return false from then on.
     */
    static void recordContentViewed(final String label) {
        final InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_notification_organizer_content");
        final int hasPromotedCount = prefs.getIntInterProcess("ORGANIZER_HAS_PROMOTED_COUNT", 0);
        prefs.putIntInterProcess("ORGANIZER_HAS_PROMOTED_COUNT", hasPromotedCount + 1);
        prefs.putLongInterProcess("ORGANIZER_LAST_PROMOTED_TIME", System.currentTimeMillis());
        EventLogger.logEvent("Content_Viewed", "Placement_Content", label + "_NotificationOrganizer");
    }

}
