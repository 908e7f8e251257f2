/*
 * An invisible trampoline that opens the system usage access settings only while PermissionHelper
 * reports that access missing, then finishes at once. startWithUsageAccessSettings wraps the
 * settings intent in an extra. handleIntent runs from both onCreate and onNewIntent and either
 * launches that intent or just closes.
 */
package com.selrotor.booster;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.tormerio.device.clean.accessibility.task.SettingLaunchpad;

public class UsageAccessActivity extends BaseBoosterActivity {

    public static void startWithUsageAccessSettings() {
        Intent intent = new Intent(AppContextHolder.getContext(), UsageAccessActivity.class);
        // NEW_TASK is needed because the start comes from the application context; the other flags
        // keep the trampoline out of history, recents and transitions.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EXTRA_ACTION_INTENT", createUsageAccessIntent());
        AppContextHolder.getContext().startActivity(intent);
    }

    public static void closeLaunchpad() {
        Intent intent = new Intent(AppContextHolder.getContext(), SettingLaunchpad.class);
        // CLEAR_TASK together with NEW_TASK clears the task SettingLaunchpad opens in; the action
        // string is the same one handleIntent here treats as a finish request.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("ACTION_FINISH_ACTIVITY");
        AppContextHolder.getContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdEvents.flushEvents();

        handleIntent(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void handleIntent(Intent intent) {
        boolean shouldGrant = PermissionHelper.isUsageAccessMissing();
        Logger3.debug("RR_CONTENT", "UsageAccessProcessActivity " + "processIntent() shouldGrant = " + shouldGrant);
        // Suppresses the transition animation for this activity.
        overridePendingTransition(0, 0);


        if (TextUtils.equals(intent.getAction(), "ACTION_FINISH_ACTIVITY")) {
            finish();
        } else if (!shouldGrant) {

            finish();

        } else {
            // A missing extra, an absent settings screen or a security refusal is ignored, and the
            // finally block closes the activity in every case.
            try {
                Intent intentForActionActivity = intent.getParcelableExtra("EXTRA_ACTION_INTENT");
                if (intentForActionActivity != null) {
                    startActivity(intentForActionActivity);
                }

            } catch (ActivityNotFoundException | SecurityException | NullPointerException ignored) {
            } finally {

                finish();
            }
        }
    }

    private static Intent createUsageAccessIntent() {
        Intent intentForSystemSetting = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intentForSystemSetting.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                                                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intentForSystemSetting.putExtra("EXTRA_ACTION_TIMEOUT_IN_SECOND", 30);
        return intentForSystemSetting;
    }
}
