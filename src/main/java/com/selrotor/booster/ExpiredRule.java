/*
 * Decides whether a topic's remote config has expired. It is eligible when no fetch time was
 * recorded (zero or less), or when CommonUtils.daysBetween from that fetch to now is positive.
 */
package com.selrotor.booster;

import android.content.Context;

import com.google.gson.JsonObject;

public class ExpiredRule extends RemoteConfigRule {

    ExpiredRule(Context context, ServerConfig config, JsonObject json) {
        super(context, config, json);
    }

    @Override
    public boolean checkEligibility() {
        long lastGetRemoteConfigTime = getLastRemoteConfigTime();
        return lastGetRemoteConfigTime <= 0 || CommonUtils.daysBetween(lastGetRemoteConfigTime, System.currentTimeMillis()) > 0;
    }
}
