/*
 * Rule that is eligible when no remote config time is recorded or more than getRtotPopup seconds
 * have passed; unlike the other topics it never checks isActivated.
 */
package com.selrotor.booster;

import android.content.Context;

import com.google.gson.JsonObject;

public class RtotPopupTopic extends RemoteConfigRule {
    public RtotPopupTopic(Context context, ServerConfig config, JsonObject json) {
        super(context, config, json);
    }

    @Override
    public boolean checkEligibility() {
        long lastRemoteConfigTime = getLastRemoteConfigTime();
        return lastRemoteConfigTime <= 0 || System.currentTimeMillis() - lastRemoteConfigTime > getConfig().getRtotPopup() * 1_000;
    }

}
