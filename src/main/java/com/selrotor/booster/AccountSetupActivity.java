package com.selrotor.booster;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Asks for a Google account on the device, needed to reset the password through it. Once one has
 * been added the reset goes on.
 */
public class AccountSetupActivity extends BoosterBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lock_message);
        setSupportActionBar((Toolbar) findViewById(R.id.b_a));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.forget_password_title);
        }
        ((TextView) findViewById(R.id.message_text)).setText(R.string.account_setup_text);
        Button button = (Button) findViewById(R.id.message_button);
        button.setText(R.string.account_setup_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account settings belong to the system, which the lock would otherwise cover.
                LockSettings.setTemporaryUnlockedPackage("com.android.settings");
                try {
                    startActivity(new Intent(Settings.ACTION_ADD_ACCOUNT)
                            .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{"com.google"}));
                } catch (ActivityNotFoundException e) {
                    Logger3.log("AccountSetupActivity", "no account settings: " + e);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (GoogleAccountHelper.getGoogleAccount() != null) {
            startActivity(new Intent(this, RecoveryResetActivity.class));
            finish();
        }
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
