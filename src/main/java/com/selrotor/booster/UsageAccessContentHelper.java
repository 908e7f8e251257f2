/*
 * Runs the usage-access grant flow that a card click starts, and records promotions for the cards.
 * processCallAction2 registers a UsageAccessMonitor listener, locks the settings package, opens
 * usage-access settings with a hint notification, arms a two-minute timeout, counts the click and
 * then notifies the callback. markPromoted stores the show count and time that
 * UsageAccessContentCreator checks.
 */
package com.selrotor.booster;

import android.os.Handler;
import android.widget.Toast;

public class UsageAccessContentHelper {
    static void processCallAction2(final SelectionListener callback, final String placement) {
        // A new Handler is created for each call on the calling thread's looper, so the caller
        // must run on a looper thread such as the UI thread; the success path then clears only
        // this call's timeout.
        final Handler handler = new Handler();

        final UsageAccessMonitor.UsageAccessListener listener = new UsageAccessMonitor.UsageAccessListener() {
            @Override
            public void onUsageAccessChanged(boolean haveChanged) {
                Logger3.log("RR_CONTENT", "UsageAccessContent processCallAction() onPermissionChanged() haveChanged = " + haveChanged);
                // Only a true change completes the flow; a false one leaves the listener for the
                // timeout to remove.
                if (haveChanged) {
                    UsageAccessMonitor.getInstance().removeListener(this);
                    handler.removeCallbacksAndMessages(null);
                    LockSettings.unlockPackage("com.android.settings");
                    UsageAccessActivity.closeLaunchpad();
                    NotificationManagerHelper.getInstance().dismissHintTip();
                    Toast.makeText(AppContextHolder.getContext(), R.string.l7,
                            Toast.LENGTH_SHORT)
                            .show();

                    EventLogger.logEvent("Toast_Content_GrantSuccessfully", "Placement_Content", placement + "_UsageAccess");
                }
            }
        };

        UsageAccessMonitor.getInstance().addListener(listener);
        LockSettings.lockPackage("com.android.settings");
        UsageAccessActivity.startWithUsageAccessSettings();
        NotificationManagerHelper.getInstance().showHintTip(AppContextHolder.getContext(),
                AppContextHolder.getContext().getString(R.string.e1), 1001);

        // After 120000 ms (two minutes) without a grant, this unlocks settings and removes the
        // listener.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LockSettings.unlockPackage("com.android.settings");

                if (listener != null) {
                    UsageAccessMonitor.getInstance().removeListener(listener);
                }
            }
        }, 120000);


        InterProcessPreferences pref = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_usage_access_content");
        int clickedCount = pref.getIntInterProcess("USAGE_ACCESS_CLICKED_COUNT", 0);
        pref.putIntInterProcess("USAGE_ACCESS_CLICKED_COUNT", clickedCount + 1);

        // The callback is optional; when present it is told after the flow has started, with the
        // key "UsageAccess".
        if (callback != null) {
            callback.onSelected("UsageAccess");
        }
    }

    /**
     * Increments the shown count and stamps the current time, for example turning a stored count
     * of 0 into 1.
     */
    static void markPromoted() {
        InterProcessPreferences pref = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_usage_access_content");
        int hasPromotedCount = pref.getIntInterProcess("USAGE_ACCESS_HAS_PROMOTED_COUNT", 0);
        pref.putIntInterProcess("USAGE_ACCESS_HAS_PROMOTED_COUNT", hasPromotedCount + 1);
        pref.putLongInterProcess("USAGE_ACCESS_LAST_PROMOTED_TIME", System.currentTimeMillis());
    }
}
