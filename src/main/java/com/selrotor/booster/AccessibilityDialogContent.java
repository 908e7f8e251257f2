/*
 * Shows the accessibility prompt as a full-screen activity on app launch, or as a dialog at two
 * other placements. isValid repeats the checks of AccessibilityContentCreator against the same
 * preference file and config keys, and isAvailableFor defers to it. createDialog wires a flashing
 * grant button and a close view, and stops the flash on dismissal. It also records the display
 * through recordPromotion as soon as the dialog is built, before the caller shows it.
 */
package com.selrotor.booster;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.bridazo.test.view.FlashButton;

public class AccessibilityDialogContent implements AppLaunchContent, DoneBackMainContent, FullScreenContent {
    @Override
    public String getContentKey() {
        return "Accessibility";
    }

    @Override
    public boolean isAvailableFor(String placement) {
        // The placement is ignored, so the same limits apply whichever placement asks.
        return isValid();
    }

    @Override
    public boolean isValid() {
        // Uses the same chain and defaults as AccessibilityContentCreator and reads the same keys,
        // so the two must be changed together. The config switch is off by default.
        // DisplayCountLimit defaults to 0, which blocks the prompt when no config exists. The
        // default interval is 8 h and ClickCountLimit defaults to 2. The result is false once the
        // service is enabled.
        boolean available = false;
        if (!RemoteConfig.getBoolean(false, "Application", "ContentRecommendRule", "Content", "Accessibility", "Enable")) {
            Logger3.log("RR_CONTENT", "AccessibilityContent isValid() result = false. reason: is not enable in config");
        } else {
            InterProcessPreferences preferences = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_accessibility_content");
            int hasPromotedCount = preferences.getIntInterProcess("ACCESSIBILITY_HAS_PROMOTED_COUNT", 0);
            int maxDisplayCount = RemoteConfig.getInt(0, "Application", "ContentRecommendRule", "Content", "Accessibility", "DisplayCountLimit");
            if (hasPromotedCount >= maxDisplayCount) {
                Logger3.log("RR_CONTENT", "AccessibilityContent isValid() "
                        + "Because of hasPromotedCount is more than maxDisplayCount,Return false!");
            } else {
                long lastTime = preferences.getLongInterProcess("ACCESSIBILITY_LAST_PROMOTED_TIME", 0L);
                long intervalTime = (long) (RemoteConfig.getFloat(8f, "Application",
                        "ContentRecommendRule", "Content", "Accessibility", "TimeIntervalInHour") * 60f * 60f * 1000f);
                // Example: after a display at 10:00 with the default interval, a check at 15:00
                // sees 5 h, which is under 8 h, so it returns false; from 18:00 on, this check
                // passes.
                if (System.currentTimeMillis() - lastTime < intervalTime) {
                    Logger3.log("RR_CONTENT", "AccessibilityContent isValid() Because of the Interval Time,Return false!");
                } else {
                    int hasClickedCount = preferences.getIntInterProcess("ACCESSIBILITY_CLICKED_COUNT", 0);
                    int maxClickCount = RemoteConfig.getInt(2, "Application", "ContentRecommendRule", "Content", "Accessibility", "ClickCountLimit");
                    if (hasClickedCount >= maxClickCount) {
                        Logger3.log("RR_CONTENT", "AccessibilityContent isValid() "
                                + "Because of hasClickedCount is more than maxClickCount,Return false!");
                    } else {
                        if (PermissionHelper.isAccessibilityEnabled()) {
                            Logger3.log("RR_CONTENT", "AccessibilityContent isValid() Because of Accessibility is already get,Return false!");
                        } else {
                            available = true;
                            Logger3.log("RR_CONTENT", "AccessibilityContent isValid() Return true!");
                        }
                    }
                }
            }
        }
        return available;
    }

    @Override
    public void showOnAppLaunch(BoosterBaseActivity propWrapActivity) {
        // Passes true where UsageAccessDialogContent passes false, and "AppLaunchFull" as the
        // placement; this path builds no dialog and calls no recordPromotion.
        PermissionFullActivity.start(propWrapActivity, true, "AppLaunchFull");
    }

    @Override
    public void showContent(BoosterBaseActivity activity) {
        // showDialogSafely receives a dialog that has already been counted as displayed, because
        // createDialog records the promotion while building it.
        activity.showDialogSafely(createDialog(activity, "MainBackLauncher"));
    }

    @Override
    public void showOnDoneBackMain(BoosterBaseActivity activity) {
        activity.showDialogSafely(createDialog(activity, "DoneBackMain"));
    }

    private AlertDialog createDialog(final BoosterBaseActivity activity, final String placement) {
        View view = View.inflate(activity, R.layout.m0, null);
        // This FlashButton belongs to this dialog alone; the dismiss listener below is what stops
        // its animation.
        final FlashButton flashButton = view.findViewById(R.id.un);
        flashButton.setRepeatCount(10);
        flashButton.startFlash();
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .create();

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger3.log("RR_CONTENT", "AccessibilityContent createContentViewStyleSix() Button is clicked");
                // A null callback means no onSelected call; the placement still chooses the hint
                // text and the event label.
                AccessibilityContentUtils.grantAccessibility(null, placement);
                // Dismissing after starting the grant flow also fires the dismiss listener, which
                // stops the flash.
                dialog.dismiss();
                EventLogger.logEvent("Content_Clicked", "Placement_Content", placement + "_Accessibility");
            }
        });
        // The close view only dismisses; it logs no click and leaves the click count unchanged.
        view.findViewById(R.id.tj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Runs for every dismissal, from either button or any other route, so the flash stops with
        // the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                flashButton.stopFlash();
            }
        });
        // Counted when the dialog is built rather than when it is shown.
        AccessibilityContentUtils.recordPromotion();
        EventLogger.logEvent("Content_Viewed", "Placement_Content", placement + "_Accessibility");
        return dialog;
    }
}
