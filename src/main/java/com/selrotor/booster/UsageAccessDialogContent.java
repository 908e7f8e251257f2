/*
 * Offers the usage-access permission prompt at the same three placements as
 * AccessibilityDialogContent, using its own preference file, key names and "UsageAccess" config
 * branch. The availability chain mirrors the accessibility one but ends by checking the
 * usage-stats permission. The dialog reuses layout R.layout.m0, replaces the R.id.ux text, and
 * delegates the grant and the display bookkeeping to UsageAccessContentHelper.
 */
package com.selrotor.booster;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.view.FlashButton;

public class UsageAccessDialogContent implements AppLaunchContent, DoneBackMainContent, FullScreenContent {
    @Override
    public String getContentKey() {
        return "UsageAccess";
    }

    @Override
    public boolean isAvailableFor(String placement) {
        return isValid();
    }

    @Override
    public boolean isValid() {
        // The chain stops at the first failure. The config switch is off by default, and
        // DisplayCountLimit defaults to 0, so missing config blocks the prompt. The default
        // interval is 8 h and ClickCountLimit defaults to 2. Holding the usage-stats permission
        // returns false.
        boolean available = false;
        if (!RemoteConfig.getBoolean(false, "Application", "ContentRecommendRule", "Content", "UsageAccess", "Enable")) {
            Logger3.log("RR_CONTENT", "UsageAccessContent isValid() false reason: is not enabled in config");
        } else {
            // Reads a separate file and separate keys from the accessibility checks, so these
            // limits depend only on what is written to this file.
            InterProcessPreferences preferences = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_usage_access_content");
            int hasPromotedCount = preferences.getIntInterProcess("USAGE_ACCESS_HAS_PROMOTED_COUNT", 0);
            int maxDisplayCount = RemoteConfig.getInt(0, "Application", "ContentRecommendRule", "Content", "UsageAccess", "DisplayCountLimit");
            if (hasPromotedCount >= maxDisplayCount) {
                Logger3.log("RR_CONTENT", "UsageAccessContent isValid() "
                        + "Because of hasPromotedCount is more than maxDisplayCount,Return false!");
            } else {
                // A missing timestamp reads as 0, so the first-ever display passes the interval
                // check.
                long lastTime = preferences.getLongInterProcess("USAGE_ACCESS_LAST_PROMOTED_TIME", 0L);
                long intervalTime = (long) (RemoteConfig.getFloat(8f, "Application",
                        "ContentRecommendRule", "Content", "UsageAccess", "TimeIntervalInHour") * 60f * 60f * 1000f);
                // For example, a TimeIntervalInHour of 24 gives 86,400,000 ms; any display within
                // that time since the last one returns false.
                if (System.currentTimeMillis() - lastTime < intervalTime) {
                    Logger3.log("RR_CONTENT", "UsageAccessContent isValid() Because of the Interval Time,Return false!");
                } else {
                    int hasClickedCount = preferences.getIntInterProcess("USAGE_ACCESS_CLICKED_COUNT", 0);
                    int maxClickCount = RemoteConfig.getInt(2, "Application", "ContentRecommendRule", "Content", "UsageAccess", "ClickCountLimit");
                    if (hasClickedCount >= maxClickCount) {
                        Logger3.log("RR_CONTENT", "UsageAccessContent isValid() "
                                + "Because of hasClickedCount is more than maxClickCount,Return false!");
                    } else {
                        if (PermissionHelper.hasUsageStatsPermission()) {
                            Logger3.log("RR_CONTENT", "UsageAccessContent isValid() Because of Accessibility is already get,Return false!");
                        } else {
                            available = true;
                            Logger3.log("RR_CONTENT", "UsageAccessContent isValid() Return true!");
                        }
                    }
                }
            }
        }
        return available;
    }

    @Override
    public void showOnAppLaunch(BoosterBaseActivity activity) {
        // Passes false where the accessibility content passes true, with the same "AppLaunchFull"
        // placement; no dialog is built on this path.
        PermissionFullActivity.start(activity, false, "AppLaunchFull");
    }

    @Override
    public void showContent(BoosterBaseActivity activity) {
        activity.showDialogSafely(createDialog(activity, "MainBackLauncher"));
    }

    @Override
    public void showOnDoneBackMain(BoosterBaseActivity activity) {
        activity.showDialogSafely(createDialog(activity, "DoneBackMain"));
    }

    private AlertDialog createDialog(final BoosterBaseActivity activity, final String placement) {
        // Same layout as the accessibility dialog; only the R.id.ux text is replaced, so all other
        // labels come from the layout unchanged.
        View view = View.inflate(activity, R.layout.m0, null);
        // The dialog is created before the views are wired, and the listeners only use it at click
        // or dismiss time, so this ordering is not significant.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .create();
        ((TextView) view.findViewById(R.id.ux)).setText(R.string.lj);
        final FlashButton flashButton = view.findViewById(R.id.un);
        flashButton.setRepeatCount(10);
        flashButton.startFlash();

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger3.log("RR_CONTENT", "UsageAccessContent createContentViewStyleSix() Button is clicked");
                // A null callback is passed with the placement, which is also used in the event
                // label below.
                UsageAccessContentHelper.processCallAction2(null, placement);
                dialog.dismiss();
                EventLogger.logEvent("Content_Clicked", "Placement_Content", placement + "_UsageAccess");
            }
        });
        // The close view only dismisses, with no click logged or counted.
        view.findViewById(R.id.tj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Stops the flash whichever way the dialog is dismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                flashButton.stopFlash();
            }
        });
        // Called while the dialog is being built, so the display is recorded once per dialog
        // built, before showDialogSafely is reached.
        UsageAccessContentHelper.markPromoted();
        EventLogger.logEvent("Content_Viewed", "Placement_Content", placement + "_UsageAccess");
        return dialog;
    }
}
