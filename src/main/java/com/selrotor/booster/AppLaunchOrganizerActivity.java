/*
 * Shows a promotion screen for the notification organizer and sends the user on to the organizer
 * itself. onCreate fills in the texts, starts a flashing call-to-action button and records that
 * the content was viewed. The button hands off to NotificationOrganizerHelper, and the close view
 * finishes the screen with no animation. onResume and onNewIntent both forward to
 * NotificationOrganizerActivity once access is in place. onDestroy stops the flashing that
 * onCreate started.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.view.FlashButton;

public class AppLaunchOrganizerActivity extends BoosterBaseActivity {
    private FlashButton button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lx);

        // Clearing the window background leaves the layout alone to paint the screen.
        getWindow().setBackgroundDrawable(null);

        ((TextView) findViewById(R.id.ux)).setText(R.string.zo);
        ((TextView) findViewById(R.id.uw)).setText(R.string.zn);

        button = (FlashButton) findViewById(R.id.un);

        // The flash repeats 10 times after it starts; onDestroy stops it if the activity goes away
        // first.
        button.setRepeatCount(10);
        button.startFlash();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger3.debug("RR_CONTENT", "OrganizerContent createContentViewStyleFive() Button is clicked");
                NotificationOrganizerHelper.launchOrganizer(null, "AppLaunch");

                EventLogger.logEvent("Content_Clicked", "Placement_Content", "AppLaunch" + "_" + "NotificationOrganizer");
            }
        });
        findViewById(R.id.tj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Passing zero for both animations makes the close instant instead of using the
                // default transition.
                overridePendingTransition(0, 0);
            }
        });

        NotificationOrganizerHelper.recordContentViewed("AppLaunch");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The jump happens only for an intent that carries EXTRA_IS_AUTHORIZATION_SUCCESS set to
        // true; a missing extra reads as false and is ignored.
        if (intent != null) {
            boolean isAuthorizationSuccess = intent.getBooleanExtra("EXTRA_IS_AUTHORIZATION_SUCCESS", false);
            if (isAuthorizationSuccess) {
                Intent jumpIntent = new Intent(this, NotificationOrganizerActivity.class);
                jumpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(jumpIntent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both the listener permission and the stored organizer switch must be on. The promotion
        // is then no longer needed, so the activity forwards to the organizer and finishes itself.
        if (NotificationListenerChecker.isNotificationListenerEnabled(this)) {
            if (JunkDataRepository.isOrganizerEnabled()) {
                Intent jumpIntent = new Intent(this, NotificationOrganizerActivity.class);
                jumpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(jumpIntent);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (button != null) {
            button.stopFlash();
        }
    }

    @Override
    protected void applyToolbarColor() {
        StatusBarUtils.setStatusBarColor(this, Color.WHITE);
    }
}
