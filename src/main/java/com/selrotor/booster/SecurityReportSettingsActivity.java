/*
 * Shows a settings screen with a single notification switch for the security report. Tapping the
 * row flips the switch and stores the new state through SecurityReportSettings. onResume reloads
 * the stored value so the switch reflects changes made elsewhere. The toolbar's up arrow is tinted
 * to the title color and closes the screen.
 */
package com.selrotor.booster;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class SecurityReportSettingsActivity extends BoosterBaseActivity {

    private SwitchCompat notificationSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl);

        Toolbar toolbar = (Toolbar)findViewById(R.id.b_a);
        toolbar.setTitleTextColor(ContextCompat.getColor(SecurityReportSettingsActivity.this, R.color.qm));
        toolbar.setTitle(getString(R.string.a95));
        Drawable upArrow = VectorDrawableCompat.create(getResources(), R.drawable.it, null);
        upArrow.setColorFilter(ContextCompat.getColor(SecurityReportSettingsActivity.this, R.color.qm), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        notificationSwitch = (SwitchCompat) findViewById(R.id.b6h);

        // The whole row acts as the toggle. The checked state is read back after flipping, only a
        // change to off is logged, and then the state is stored.
        findViewById(R.id.au1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificationSwitch.setChecked(!notificationSwitch.isChecked());
                if (!notificationSwitch.isChecked()) {
                    EventTracker.logEvent("SecurityReport_Setting_Off_Clicked");
                }
                SecurityReportSettings.setNotificationEnabled(notificationSwitch.isChecked());
            }
        });

        String description;
        // The k2 sentence is appended only when external ads should not be shown for
        // "SecurityReport".
        if (ExternalAdsUtils.shouldShowExternalAds("SecurityReport")) {
            description = getString(R.string.aci);
        } else {
            description = getString(R.string.aci) + " " + getString(R.string.k2);
        }
        ((TextView)findViewById(R.id.agx)).setText(description);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, not just in onCreate, so returning to the screen shows the stored
        // value.
        notificationSwitch.setChecked(SecurityReportSettings.isNotificationEnabled());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        // android.R.id.home is the up arrow enabled in onCreate; any other item goes to the
        // default handling.
        if (itemId == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
