package com.tormerio.device.clean.accessibility.agent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Invisible activity through which the manual clear-cache task opens the app details page of
 * Settings for a package: starting Settings from an activity keeps it in front of the app that
 * took over the screen. It finishes at once.
 */
public class LaunchpadActivity extends Activity {
    private static final String ACTION_START_SETTING_DETAIL = "action_start_setting_detail";
    private static final String EXTRA_PACKAGE_NAME = "START_SETTING_DETAIL_APP_PACKAGE_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String packageName = intent == null ? null : intent.getStringExtra(EXTRA_PACKAGE_NAME);
        if (ACTION_START_SETTING_DETAIL.equals(intent == null ? null : intent.getAction()) && packageName != null) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null));
            details.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            try {
                startActivity(details);
            } catch (ActivityNotFoundException e) {
                // No Settings app to open: the task times out like any other failure to get there.
            }
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
