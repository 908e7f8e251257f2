/*
 * Settings screen that shows the data-permission switch and lets the user grant or revoke consent.
 * The switch mirrors GdprHelper.isGdprGranted on every resume. Tapping the row grants consent
 * directly when the switch is off. When the switch is on, the tap opens the GDPR dialog, and
 * GdprHelper stores the answer after this screen's callback has run.
 */
package com.selrotor.booster;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

public class GdprActivity extends BoosterBaseActivity {
    /**
     * Kept in step with the stored grant by onResume and by the row click handler.
     */
    private CompoundButton agreeSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bh);
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_a);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.qm));
        toolbar.setTitle(getString(R.string.ad6));
        Drawable navigationIcon = VectorDrawableCompat.create(getResources(), R.drawable.it, null);
        navigationIcon.setColorFilter(ContextCompat.getColor(this, R.color.qm), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(navigationIcon);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView desc = (TextView) findViewById(R.id.dj);
        desc.setText(getString(R.string.s8, getString(R.string.app_name)));
        agreeSwitch = (CompoundButton) findViewById(R.id.b6f);

        findViewById(R.id.atz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A checked switch means consent is held, so the tap is treated as a revocation
                // and has to pass through the dialog.
                if (agreeSwitch.isChecked()) {
                    GdprHelper.showGdprDialog(GdprActivity.this, GdprDialogStyle.AGREE_STYLE,
                            LegalUrls.getPrivacyPolicyUrl(), new GdprCallback() {
                                @Override
                                public void onAccepted() {
                                    agreeSwitch.setChecked(true);
                                }

                                @Override
                                public void onDeclined() {
                                    // This runs before GdprHelper stores the refusal and
                                    // broadcasts it, because the caller's callback is invoked
                                    // first.
                                    GdprActivity.this.moveTaskToBack(true);
                                    agreeSwitch.setChecked(false);
                                }
                            });
                } else {
                    // Granting needs no dialog: the switch is checked and the permission is stored
                    // straight away.
                    agreeSwitch.setChecked(true);
                    GdprHelper.setDataPermission(true);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the grant so the switch reflects any change made while this screen was not in
        // front.
        agreeSwitch.setChecked(GdprHelper.isGdprGranted());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
