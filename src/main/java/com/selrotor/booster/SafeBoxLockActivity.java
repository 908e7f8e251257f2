/*
 * Base activity for safe box screens that demands an unlock through SafeBoxUnlockActivity. The
 * prompt appears when the activity starts, when the screen turns on and when the user unlocks the
 * device, unless the current session was already unlocked. The static unlockState holds the
 * session id of the last successful unlock, so one unlock covers every such screen until
 * ProcessUtils reports a different id. A cancelled unlock finishes the activity.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

@SuppressLint ("Registered")
public class SafeBoxLockActivity extends BoosterBaseActivity {

    // Set on each unlock request and cleared only by a RESULT_OK result; a cancel finishes the
    // activity instead.
    protected boolean awaitingUnlock;

    // Starts at -1. Both unlock checks compare it with ProcessUtils.getSessionId() and prompt
    // whenever the two differ.
    private static int unlockState = -1;

    public static int getUnlockState() {
        return unlockState;
    }

    public static void setUnlockState(int state) {
        unlockState = state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        // onReceive runs on the CommonWorkerHandler thread rather than the main thread. The
        // receiver stays registered from onCreate to onDestroy, including while the activity sits
        // in the back stack.
        registerReceiver(screenReceiver, screenFilter, null, CommonWorkerHandler.getHandler());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // All four conditions must hold: safe box support, a session not yet unlocked, app lock
        // on, and usage access granted. onStart runs on every return to the foreground, so coming
        // back from another screen prompts again unless the session is already unlocked.
        if (FeatureSupport.isSafeBoxSupported() && ProcessUtils.getSessionId() != getUnlockState() && LockSettings.isAppLockEnabled() && !PermissionHelper.isUsageAccessMissing()) {
            // Request code 110 is matched in onActivityResult. SINGLE_TOP | CLEAR_TOP let a second
            // request reuse an unlock screen already on top instead of stacking another.
            startActivityForResult(new Intent(this, SafeBoxUnlockActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("INTENT_EXTRA_KEY_TOOLBAR_TITLE", getString(R.string.a6m)), 110);
            EventTracker.track("AppLock_PageUnLock_On_SafeBox");
            awaitingUnlock = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 110) {
            // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. Any other code leaves the
            // activity open with awaitingUnlock still set.
            if (resultCode == -1) {
                // Unlocked: remember the session so the lock is not shown again in it
                setUnlockState(ProcessUtils.getSessionId());
                awaitingUnlock = false;
            } else if (resultCode == 0) {
                // Backing out of the unlock screen closes this one, so its content is not
                // reachable without unlocking.
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only USER_PRESENT and SCREEN_ON can trigger the prompt; SCREEN_OFF is registered but
            // never matches. The same conditions as in onStart apply, so turning the screen on in
            // an already unlocked session does nothing.
            if ((TextUtils.equals(intent.getAction(), Intent.ACTION_USER_PRESENT) || TextUtils.equals(intent.getAction(), (Intent.ACTION_SCREEN_ON))) && ProcessUtils.getSessionId() != getUnlockState() && LockSettings.isAppLockEnabled() && !PermissionHelper.isUsageAccessMissing() && FeatureSupport.isSafeBoxSupported()) {
                startActivityForResult(new Intent(SafeBoxLockActivity.this, SafeBoxUnlockActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("INTENT_EXTRA_KEY_TOOLBAR_TITLE", getString(R.string.a6m)), 110);
                EventTracker.track("AppLock_PageUnLock_On_SafeBox");
                awaitingUnlock = true;
            }
        }
    };
}
