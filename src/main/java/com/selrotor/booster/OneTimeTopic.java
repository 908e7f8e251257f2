/*
 * Rule that is eligible when inactive, when no remote config time is recorded, or once more than
 * getOneTime seconds have passed; a value of 60 means over 60000 ms.
 */
package com.selrotor.booster;

import android.content.Context;

import com.google.gson.JsonObject;

public class OneTimeTopic extends RemoteConfigRule {

     OneTimeTopic(Context context, ServerConfig config, JsonObject json) {
        super(context, config, json);
    }

    @Override
    public boolean checkEligibility() {
        if (!isActivated()) {
            return true;
        }
        long lastRemoteConfigTime = getLastRemoteConfigTime();
        return lastRemoteConfigTime <= 0 || System.currentTimeMillis() - lastRemoteConfigTime > getConfig().getOneTime() * 1_000;
    }

}
