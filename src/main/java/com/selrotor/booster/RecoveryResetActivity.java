package com.selrotor.booster;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Resets a forgotten password through the device's Google account: the account's own password is
 * confirmed by the system, then a new pattern or PIN is set.
 */
public class RecoveryResetActivity extends BoosterBaseActivity {

    private static final int REQUEST_RESET = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = GoogleAccountHelper.getGoogleAccount();
        if (account == null) {
            startActivity(new Intent(this, AccountSetupActivity.class));
            finish();
            return;
        }
        // The system's account prompt must not be locked while it is up.
        LockSettings.setTemporaryUnlockedPackage("com.google.android.gms");
        AccountManager.get(this).confirmCredentials(account, new Bundle(), this, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                boolean confirmed = false;
                try {
                    confirmed = future.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                } catch (Exception e) {
                    Logger3.log("RecoveryResetActivity", "confirm failed: " + e);
                }
                if (confirmed) {
                    startActivityForResult(new Intent(RecoveryResetActivity.this, ResetPasswordActivity.class), REQUEST_RESET);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.q9, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESET) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), R.string.cf, Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }
}
