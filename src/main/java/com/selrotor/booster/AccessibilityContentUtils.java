/*
 * Carries out the two side effects of the accessibility prompt. recordPromotion counts a display
 * and stamps its time. grantAccessibility counts a click, sends the user to the system
 * accessibility settings and listens for the service to come up. Both write to the
 * "optimizer_accessibility_content" preference file that the availability checks read, so key
 * names here must match those checks.
 */
package com.selrotor.booster;

import android.os.Handler;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.tormerio.device.clean.accessibility.task.SettingLaunchpad;

public class AccessibilityContentUtils {

    /**
     * Adds one to the display count and sets the last-display time to now; for example, a count of
     * 1 becomes 2, and the next display must wait a full interval from this moment.
     */
    static void recordPromotion() {
        InterProcessPreferences preferences = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_accessibility_content");
        int currentCount = preferences.getIntInterProcess("ACCESSIBILITY_HAS_PROMOTED_COUNT", 0);
        preferences.putIntInterProcess("ACCESSIBILITY_HAS_PROMOTED_COUNT", currentCount + 1);
        preferences.putLongInterProcess("ACCESSIBILITY_LAST_PROMOTED_TIME", System.currentTimeMillis());
    }

    // Opens the accessibility settings and waits for the service; stops waiting after two minutes.
    static void grantAccessibility(final SelectionListener callback, final String type) {
        // Returns before any bookkeeping when the service is already on, so in that case neither
        // the click count nor the callback is touched.
        if (PermissionHelper.isAccessibilityEnabled()) {
            return;
        }
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the UI thread where the click listeners call it.
        final Handler handler = new Handler();
        final AccessibilityServiceClient.AccessibilityListener listener = new AccessibilityServiceClient.AccessibilityListener() {
            @Override
            public void onReady() {
                Logger3.log("AccessibilityContentUtils", "HSAccessibilityManager onAvailable");
                // Detaches itself and cancels the pending timeout first, so the delayed cleanup
                // below does not run after success; it then re-locks settings, closes the
                // launchpad and hint, and confirms with a toast.
                AccessibilityServiceClient.getInstance().removeListener(this);
                handler.removeCallbacksAndMessages(null);
                LockSettings.disallowPackage("com.android.settings");
                SettingLaunchpad.closeLaunchpad();
                NotificationManagerHelper.getInstance().dismissHintTip();
                Toast.makeText(AppContextHolder.getContext(), R.string.l7, Toast.LENGTH_SHORT).show();
                EventLogger.logEvent("Toast_Content_GrantSuccessfully", "Placement_Content", type + "_Accessibility");
            }

            @Override
            public void onError(int errorCode, String s) {
                Logger3.log("AccessibilityContentUtils", "onUnavailable");
            }

            @Override
            public void onEvent(AccessibilityEvent event) {

            }
        };
        AccessibilityServiceClient.getInstance().addListener(listener);
        // Settings is allowed before launching the settings screen. Both the success path and the
        // 120,000 ms timeout disallow it again.
        LockSettings.allowPackage("com.android.settings");
        SettingLaunchpad.launchAccessibilitySettings();

        // Only the exact placement "UninstallAlert" gets the R.string.id text; every other
        // placement, including null, gets R.string.e1.
        if (TextUtils.equals(type, "UninstallAlert")) {
            NotificationManagerHelper.getInstance().showHintTip(AppContextHolder.getContext(), AppContextHolder.getContext().getString(R.string.id), 1003);
        } else {
            NotificationManagerHelper.getInstance().showHintTip(AppContextHolder.getContext(), AppContextHolder.getContext().getString(R.string.e1), 1003);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LockSettings.disallowPackage("com.android.settings");
                if (listener != null) {
                    AccessibilityServiceClient.getInstance().removeListener(listener);
                }
            }
        }, 2 * 60 * 1000);
        // Counted only after the settings screen has been launched, and only on this path, so the
        // ClickCountLimit check counts actual hand-offs to settings.
        InterProcessPreferences preferences = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_accessibility_content");
        int count = preferences.getIntInterProcess("ACCESSIBILITY_CLICKED_COUNT", 0);
        preferences.putIntInterProcess("ACCESSIBILITY_CLICKED_COUNT", count + 1);
        // Dialog callers pass null, so only card views get notified, always with the label
        // "Accessibility".
        if (callback != null) {
            callback.onSelected("Accessibility");
        }
    }
}
