/*
 * Offers the notification organizer as promoted content in three places: at app launch (opens
 * AppLaunchOrganizerActivity), on the done-back-to-main path, and as full-screen content. Before
 * any of them, isValid decides from remote config and counters in inter-process preferences. The
 * dialog paths build a view whose button flashes and show it in a dialog the user cannot cancel.
 * The flashButton field is shared between view creation and the selection listeners, so the
 * flashing is stopped when content is chosen or when a newer view replaces it.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.bridazo.test.view.FlashButton;

public class NotificationCenterContent implements AppLaunchContent, DoneBackMainContent, FullScreenContent {
    /**
     * Button of the most recently built content view, or null once a selection has stopped it.
     */
    private FlashButton flashButton;

    @Override
    public String getContentKey() {
        return "NotificationCenter";
    }

    @Override
    public void showOnAppLaunch(BoosterBaseActivity activity) {
        activity.startActivity(new Intent(activity, AppLaunchOrganizerActivity.class));
        // Passing 0 for both animations starts the activity without a transition.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public boolean isValid() {
        // Notification listener services need API 18, so older devices never qualify.
        if (Build.VERSION.SDK_INT < 18) {
            return false;
        }

        // The default of false means the content stays off unless the config enables it.
        if (!RemoteConfig.getBoolean(false, "Application", "ContentRecommendRule", "Content", "NotificationCenter", "Enable")) {
            Logger3.log("RR_CONTENT", "OrganizerContent isValidInner() result = false. reason: is not enabled in config");
            return false;
        }

        // These counters are only read here; they are written through other code sharing this
        // preference file.
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_notification_organizer_content");

        int hasPromotedCount = prefs.getIntInterProcess("ORGANIZER_HAS_PROMOTED_COUNT", 0);
        long lastPromoteTime = prefs.getLongInterProcess("ORGANIZER_LAST_PROMOTED_TIME", 0);
        int hasClickedCount = prefs.getIntInterProcess("ORGANIZER_CLICKED_COUNT", 0);
        // With the default of 0, hasPromotedCount < 0 can never hold, so the config must supply a
        // positive limit.
        int maxDisplayCount = RemoteConfig.getInt(0, "Application", "ContentRecommendRule", "Content", "NotificationCenter", "DisplayCountLimit");
        // Hours are converted to milliseconds, so the default 8 gives 8 * 3,600,000 = 28,800,000
        // ms.
        long timeInterval = (long) (RemoteConfig.getFloat(8F, "Application", "ContentRecommendRule", "Content", "NotificationCenter", "TimeIntervalInHour") * 60 * 60 * 1000);
        int maxClickCount = RemoteConfig.getInt(2, "Application", "ContentRecommendRule", "Content", "NotificationCenter", "ClickCountLimit");

        // All four must hold: display and click counts under their limits, the interval elapsed,
        // and not both listener access granted and organizer enabled. With no stored time,
        // lastPromoteTime is 0, so the elapsed time is the whole epoch and the interval check
        // passes.
        boolean result = hasPromotedCount < maxDisplayCount && System.currentTimeMillis() - lastPromoteTime >= timeInterval && hasClickedCount < maxClickCount && !(NotificationListenerChecker.isNotificationListenerEnabled(AppContextHolder.getContext()) && OrganizerPrefs.isOrganizerEnabled());

        // The hour figures use integer division and are truncated, so 90 minutes logs as 1.
        Logger3.log("RR_CONTENT", "OrganizerContent isValidInner(), result = " + result + ", maxDisplayCount = " + maxDisplayCount
                + ", timeInterval = " + timeInterval / (60 * 60 * 1000) + ", maxClickCount = " + maxClickCount
                + ", hasPromotedCount = " + hasPromotedCount + ", lastPromoteTime = " + (System.currentTimeMillis() - lastPromoteTime) / (60 * 60 * 1000) + " hours ago"
                + ", hasClickedCount = " + hasClickedCount);

        return result;
    }

    @Override
    public boolean isAvailableFor(String placement) {
        // The placement argument is ignored; every placement gets the same isValid result.
        if (isValid()) {
            return true;
        }
        return false;
    }

    @Override
    public void showOnDoneBackMain(final BoosterBaseActivity activity) {
        Intent intent = activity.getIntent();
        // Tags the hosting activity's own intent so later code can see this entry came from a
        // recommendation.
        if (intent != null) {
            intent.putExtra("EXTRA_ORIGIN_NAME", "Recommend");
        }
        View view = createContentView(new SelectionListener() {
            @Override
            public void onSelected(String category) {
                activity.dismissDialog();
                // The null check keeps a second selection from calling stopFlash on a button that
                // was already stopped and cleared.
                if (flashButton != null) {
                    flashButton.stopFlash();
                    flashButton = null;
                }
            }
        }, "DoneBackMain");
        showContentDialog(activity, view);
    }

    @Override
    public void showContent(final BoosterBaseActivity activity) {
        // Same as showOnDoneBackMain, but with the "AppBackLauncher" placement and no origin extra
        // on the activity's intent.
        View view = createContentView(new SelectionListener() {
            @Override
            public void onSelected(String category) {
                activity.dismissDialog();
                if (flashButton != null) {
                    flashButton.stopFlash();
                    flashButton = null;
                }
            }
        }, "AppBackLauncher");
        showContentDialog(activity, view);
    }

    private View createContentView(final SelectionListener listener, final String placement) {
        Logger3.log("RR_CONTENT", "OrganizerContent createContentViewStyleSix()");
        View view = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.m3, null);
        // Stops the button from an earlier view before the field is replaced, so it does not keep
        // flashing unreferenced.
        if (flashButton != null) {
            flashButton.stopFlash();
        }
        flashButton = (FlashButton) view.findViewById(R.id.un);
        flashButton.setRepeatCount(10);
        flashButton.startFlash();
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger3.log("RR_CONTENT", "OrganizerContent createContentViewStyleSix() Button is clicked");
                // The helper receives the listener and placement, so any dismissal after launching
                // goes through the same listener.
                NotificationOrganizerHelper.launchOrganizer(listener, placement);
                EventLogger.logEvent("Content_Clicked", "Placement_Content", placement + "_NotificationOrganizer");
            }
        });
        // This second view only reports a selection, which dismisses the dialog and stops the
        // flashing.
        view.findViewById(R.id.tj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelected("NotificationCenter");
                }
            }
        });
        // Counted every time a view is built, so each dialog display is recorded once per
        // placement.
        NotificationOrganizerHelper.recordContentViewed(placement);
        return view;
    }

    private void showContentDialog(BoosterBaseActivity activity, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        // Non-cancelable, so back or an outside touch do not close it; it is closed by
        // activity.dismissDialog in the selection listener.
        builder.setCancelable(false);
        activity.showDialogSafely(builder.create());
    }

}
