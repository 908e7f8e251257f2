/*
 * Calls GameBoostChecker.onSessionStart when a non-null broadcast with the action
 * "hs.app.session.SESSION_START" arrives, and ignores every other intent.
 */
package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class SessionStartReceiver2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && TextUtils.equals("hs.app.session.SESSION_START", intent.getAction())) {
            Logger3.d("GameBoostReceiver", "onReceive() HS_SESSION_START");
            GameBoostChecker.onSessionStart();
        }
    }
}
