/*
 * checkLaunch and launch work as a two-step pair that share the static flag canLaunchBack.
 * checkLaunch reports through the callback whether anything should appear and records which kind.
 * launch then acts on that recorded choice: when the flag is true it raises the back-launch count
 * and opens the alert activity, and when it is false it sends the immediate notification. Because
 * the flag is static, launch follows whichever check last set it.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.text.TextUtils;

/**
 * Decides what follows leaving an app. Gallery or photo apps under the display limit get the
 * SafeBoxAlertActivity; every other case defers to the immediate push of SafeBoxNotificationManager.
 */
public class SafeBoxBackLaunchChecker implements PlacementContent {

    /**
     * Starts true, so a launch before any checkLaunch opens the alert activity.
     */
    private static boolean canLaunchBack = true;

    @Override
    public void checkLaunch(String packageName, ContentCallback contentCallback) {
        // A null or empty name yields false and leaves canLaunchBack unchanged.
        if (TextUtils.isEmpty(packageName)) {
            Logger3.log("ExternalSafeBoxBackLaunchContent", "packageName isEmpty return false");
            contentCallback.onResult(false);
            return;
        }
        // The match is a case-insensitive substring test, so names such as "com.android.gallery3d"
        // or ones containing "Photos" qualify.
        if (packageName.toLowerCase().contains("gallery") || packageName.toLowerCase().contains("photo")) {
            // Once the stored count reaches the remote limit, photo apps fall back to the same
            // push path as other apps. For example, with a limit of 1 the first photo-app exit can
            // show the alert, launch raises the count to 1, and later exits take the push path.
            if (SafeBoxSettings.getBackLaunchCount() >= RemoteConfig.getInt(1, "Application", "Modules", "SafeBox", "SafeBoxAlbumBack", "DisplayCountLimit")) {
                Logger3.log("ExternalSafeBoxBackLaunchContent", "GalleryToLaunchCount > 0 return false");
                if (SafeBoxNotificationManager.getInstance().checkImmediatePushValid()) {
                    // false makes the later launch call send the notification instead of opening
                    // the alert.
                    canLaunchBack = false;
                    contentCallback.onResult(true);
                } else {
                    contentCallback.onResult(false);
                }
                return;
            }
        } else {
            Logger3.log("ExternalSafeBoxBackLaunchContent", "GalleryToLaunchCount > 0 return false");
            if (SafeBoxNotificationManager.getInstance().checkImmediatePushValid()) {
                canLaunchBack = false;
                contentCallback.onResult(true);
            } else {
                contentCallback.onResult(false);
            }
            return;
        }
        // Below the limit, the alert is offered only if the remote Enable switch and the local
        // setting are both on. If either is off the result is false, with no push fallback.
        if (!RemoteConfig.getBoolean(true, "Application", "Modules", "SafeBox", "SafeBoxAlbumBack", "Enable")) {
            contentCallback.onResult(false);
        } else if (!SafeBoxSettings.isEnabled()) {
            Logger3.log("ExternalSafeBoxBackLaunchContent", "autopilot return false");
            contentCallback.onResult(false);
        } else {
            // Reset here because an earlier push result may have left the flag false.
            canLaunchBack = true;
            contentCallback.onResult(true);
        }
    }

    @Override
    public void launch() {
        if (canLaunchBack) {
            EventLogger.logEvent("External_Content_Viewed", "Placement_Content", "AppBackToLauncher_" + getContentKey());
            // Incrementing in launch rather than in checkLaunch means only actual showings count
            // toward DisplayCountLimit.
            SafeBoxSettings.setBackLaunchCount(SafeBoxSettings.getBackLaunchCount() + 1);
            Intent finishBtnIntent = new Intent(AppContextHolder.getContext(), SafeBoxAlertActivity.class);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            finishBtnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppContextHolder.getContext().startActivity(finishBtnIntent);
        } else {
            SafeBoxNotificationManager.getInstance().sendImmediateNotification();
        }
    }

    @Override
    public String getContentKey() {
        return "SafeBox";
    }
}
