package com.selrotor.booster;

import android.content.Intent;

/**
 * Sets a new pattern or PIN in place of a forgotten one, after the user proved who they are. The
 * caller gets RESULT_OK once the new password is stored.
 */
public class ResetPasswordActivity extends AppLockEntranceActivity {

    @Override
    protected boolean forwardWhenSetUp() {
        return false;
    }

    @Override
    protected void onPasswordSet() {
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
