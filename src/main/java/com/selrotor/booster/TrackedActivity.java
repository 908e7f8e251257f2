/*
 * Base Activity that forwards its create, start, stop and destroy callbacks to SdkManager's
 * activity listener, when one is set. The listener is read once, when the activity object is
 * constructed, so a listener registered later is not seen by this instance. onStop also passes the
 * backPressed flag, which onStart resets to false and setBackPressed can set from outside.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class TrackedActivity extends Activity {

    SdkManager.ActivityListener lifecycleListener = SdkManager.getInstance().getActivityListener();
    private boolean backPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first, so the activity is fully created before the listener sees it.
        super.onCreate(savedInstanceState);
        if (lifecycleListener != null) {
            lifecycleListener.onActivityCreated(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        backPressed = false;
        if (lifecycleListener != null) {
            lifecycleListener.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lifecycleListener != null) {
            lifecycleListener.onActivityStopped(this, backPressed);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lifecycleListener != null) {
            lifecycleListener.onActivityDestroyed(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // A first, non-repeated back key press resets backPressed to false; key repeats leave it
        // unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            backPressed = false;
        }

        return super.onKeyDown(keyCode, keyEvent);
    }

    public void setBackPressed(boolean back) {
        backPressed = back;
    }
}
