/*
 * Rule that is eligible when inactive, when no remote config time is recorded, or when
 * CommonUtils.daysBetween gives a positive count from that time to now.
 */
package com.selrotor.booster;

import android.content.Context;

import com.google.gson.JsonObject;

public class OneDayTopic extends RemoteConfigRule {



     OneDayTopic(Context context, ServerConfig config, JsonObject json) {
        super(context, config, json);
    }

    @Override
    public boolean checkEligibility() {
        if (!isActivated()) {
            return true;
        }
        long lastRemoteConfigTime = getLastRemoteConfigTime();
        return lastRemoteConfigTime <= 0 || CommonUtils.daysBetween(lastRemoteConfigTime, System.currentTimeMillis()) > 0;
    }

}
