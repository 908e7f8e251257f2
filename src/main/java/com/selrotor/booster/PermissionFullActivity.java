/*
 * Full-screen prompt that asks the user to grant either accessibility or usage-access permission,
 * chosen by the type extra that start() puts in the intent. onCreate counts and logs one showing
 * for that type, and the flashing button's click runs the matching grant flow. Each grant flow
 * registers a listener, locks the settings package, opens settings with a hint notification and
 * arms a two-minute timeout on the shared handler. A grant or the timeout unlocks settings and
 * drops the listener. The counters written to inter-process preferences are read by availability
 * checks such as UsageAccessContentCreator.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.tormerio.device.clean.accessibility.task.SettingLaunchpad;
import com.bridazo.test.view.FlashButton;

public class PermissionFullActivity extends BoosterBaseActivity {
    private FlashButton promoteButton;
    /**
     * Shared by both grant flows: on success the listener clears every pending callback, so the
     * two-minute timeout never runs after a grant.
     */
    private Handler handler = new Handler();

    /**
     * Maps the boolean onto one of the two type strings that onCreate switches on: true gives the
     * accessibility flow and false gives the usage-access flow.
     */
    public static void start(Activity activity, boolean isAccessibilityPromotion, String placement) {
        String type;
        if (isAccessibilityPromotion) {
            type = "TYPE_ACCESSIBILITY";
        } else {
            type = "TYPE_USAGE_ACCESS";
        }
        activity.startActivity(new Intent(activity, PermissionFullActivity.class)
                .putExtra("INTENT_EXTRA_PERMISSION_TYPE", type)
                .putExtra("INTENT_EXTRA_PLACEMENT_NAME", placement));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly);
        // Drops the window background drawable so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);

        // Precondition: the type extra must be present, because a switch on a null String throws
        // NullPointerException.
        final String permissionType = getIntent().getStringExtra("INTENT_EXTRA_PERMISSION_TYPE");
        final String placementName = getIntent().getStringExtra("INTENT_EXTRA_PLACEMENT_NAME");

        ((ImageView) findViewById(R.id.tj)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        promoteButton = (FlashButton) findViewById(R.id.un);
        // The flash repeats 10 times; onDestroy stops it.
        promoteButton.setRepeatCount(10);
        promoteButton.startFlash();
        promoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger3.log("RR_CONTENT", "PermissionForAppLaunchFullActivity createContentViewStyleFive() Button is clicked");
                // A type other than the two constants falls through, with no flow and no click
                // event.
                switch (permissionType) {
                    case "TYPE_ACCESSIBILITY":
                        processAccessibility(placementName);
                        EventLogger.logEvent("Content_Clicked", "Placement_Content", placementName + "_Accessibility");
                        break;
                    case "TYPE_USAGE_ACCESS":
                        processUsageAccess(placementName);
                        EventLogger.logEvent("Content_Clicked", "Placement_Content", placementName + "_UsageAccess");
                        break;
                }
            }
        });

        // The showing is counted as soon as the screen is created, so the display-limit and
        // interval checks see it even if the user leaves at once.
        switch (permissionType) {
            case "TYPE_ACCESSIBILITY":
                promoteAccessibility();
                EventLogger.logEvent("Content_Viewed", "Placement_Content", placementName + "_Accessibility");
                break;
            case "TYPE_USAGE_ACCESS":
                promoteUsageAccess();
                EventLogger.logEvent("Content_Viewed", "Placement_Content", placementName + "_UsageAccess");
                break;
        }
    }

    @Override
    protected void applyToolbarColor() {
        // Overrides the base activity's hook so the status bar takes this screen's colour.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.q5));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the animation started in onCreate before the field is cleared.
        promoteButton.stopFlash();
        promoteButton = null;
    }

    /**
     * Returns early when accessibility is already on; in that case the activity stays open,
     * because finish() is only reached on the full path, and the caller still logs the click.
     */
    private void processAccessibility(final String placement) {
        if (PermissionHelper.isAccessibilityEnabled()) {
            return;
        }

        final AccessibilityServiceClient.AccessibilityListener listener = new AccessibilityServiceClient.AccessibilityListener() {
            @Override
            public void onReady() {
                Logger3.log("RR_CONTENT", "PermissionForAppLaunchFullActivity processCallActionForAccessibility() onAvailable()");
                AccessibilityServiceClient.getInstance().removeListener(this);
                handler.removeCallbacksAndMessages(null);
                LockSettings.unlockPackage("com.android.settings");
                SettingLaunchpad.closeLaunchpad();
                NotificationManagerHelper.getInstance().dismissHintTip();
                Toast.makeText(AppContextHolder.getContext(), R.string.l7,
                        Toast.LENGTH_SHORT)
                        .show();
                EventLogger.logEvent("Toast_Content_GrantSuccessfully", "Placement_Content", placement + "_Accessibility");
            }


            @Override
            public void onEvent(AccessibilityEvent event) {

            }

            // An error is only logged, so the listener stays registered until the timeout removes
            // it.
            @Override
            public void onError(int error, String message) {
                Logger3.log("AccessibilityContentUtils", "onUnavailable");
            }
        };

        // The listener is registered before SettingLaunchpad.launchAccessibilitySettings(), so it
        // is already in place when the launch happens.
        AccessibilityServiceClient.getInstance().addListener(listener);
        // Settings stays locked while the user is sent there; both the success listener and the
        // timeout unlock it.
        LockSettings.lockPackage("com.android.settings");
        SettingLaunchpad.launchAccessibilitySettings();

        // The uninstall-alert placement gets its own hint text; both branches use hint id 1003.
        if (TextUtils.equals(placement, "UninstallAlert")) {
            NotificationManagerHelper.getInstance().showHintTip(AppContextHolder.getContext(),
                    AppContextHolder.getContext().getString(R.string.id), 1003);
        } else {
            NotificationManagerHelper.getInstance().showHintTip(AppContextHolder.getContext(),
                    AppContextHolder.getContext().getString(R.string.e1), 1003);
        }
        // If 120000 ms (two minutes) pass without a grant, this unlocks settings and removes the
        // listener.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LockSettings.unlockPackage("com.android.settings");

                if (listener != null) {
                    AccessibilityServiceClient.getInstance().removeListener(listener);
                }
            }
        }, 120000);

        // The activity finishes right after settings is launched; the handler is not cleared in
        // onDestroy, so the listener and the timeout keep running.
        InterProcessPreferences pref = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_accessibility_content");
        int clickedCount = pref.getIntInterProcess("ACCESSIBILITY_CLICKED_COUNT", 0);
        pref.putIntInterProcess("ACCESSIBILITY_CLICKED_COUNT", clickedCount + 1);
        finish();
    }

    /**
     * Increments the shown count and stamps the current time, for example turning a stored count
     * of 2 into 3.
     */
    private void promoteAccessibility() {
        InterProcessPreferences pref = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_accessibility_content");
        int hasPromotedCount = pref.getIntInterProcess("ACCESSIBILITY_HAS_PROMOTED_COUNT", 0);
        pref.putIntInterProcess("ACCESSIBILITY_HAS_PROMOTED_COUNT", hasPromotedCount + 1);
        pref.putLongInterProcess("ACCESSIBILITY_LAST_PROMOTED_TIME", System.currentTimeMillis());
    }

    /**
     * Works like processAccessibility but has no already-granted check; it uses
     * UsageAccessMonitor, UsageAccessActivity and hint id 1001.
     */
    private void processUsageAccess(final String placement) {
        final UsageAccessMonitor.UsageAccessListener listener = new UsageAccessMonitor.UsageAccessListener() {
            @Override
            public void onUsageAccessChanged(boolean b) {
                Logger3.log("RR_CONTENT", "PermissionForAppLaunchFullActivity processCallActionForUsageAccess() onPermissionChanged() b = " + b);
                // A false change is ignored, and the listener stays until the timeout removes it.
                if (b) {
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
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LockSettings.unlockPackage("com.android.settings");

                if (listener != null) {
                    UsageAccessMonitor.getInstance().removeListener(listener);
                }
            }
        }, 120000);

        // UsageAccessContentCreator compares this counter against its ClickCountLimit, which
        // defaults to 2.
        InterProcessPreferences pref = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_usage_access_content");
        int clickedCount = pref.getIntInterProcess("USAGE_ACCESS_CLICKED_COUNT", 0);
        pref.putIntInterProcess("USAGE_ACCESS_CLICKED_COUNT", clickedCount + 1);
        finish();
    }

    /**
     * Feeds the display-count limit and the time-interval check in UsageAccessContentCreator.
     */
    private void promoteUsageAccess() {
        InterProcessPreferences pref = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_usage_access_content");
        int hasPromotedCount = pref.getIntInterProcess("USAGE_ACCESS_HAS_PROMOTED_COUNT", 0);
        pref.putIntInterProcess("USAGE_ACCESS_HAS_PROMOTED_COUNT", hasPromotedCount + 1);
        pref.putLongInterProcess("USAGE_ACCESS_LAST_PROMOTED_TIME", System.currentTimeMillis());
    }
}
