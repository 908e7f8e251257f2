/*
 * Eligibility rule that allows the topic in every case except one. It blocks the topic only when
 * it is activated and its last fetch time is positive, with CommonUtils.daysBetween from that time
 * to now at zero or less.
 */
package com.selrotor.booster;

import android.content.Context;

import com.google.gson.JsonObject;

public class RecentCheckRule extends RemoteConfigRule {

    RecentCheckRule(Context context, ServerConfig config, JsonObject json) {
        super(context, config, json);
    }

    @Override
    public boolean checkEligibility() {
        boolean ret = true;
        if (isActivated()) {
            long lastGetRemoteConfigTime = getLastRemoteConfigTime();
            if (lastGetRemoteConfigTime > 0 && CommonUtils.daysBetween(lastGetRemoteConfigTime, System.currentTimeMillis()) <= 0) {
                ret = false;
            }
        }
        return ret;
    }
}
