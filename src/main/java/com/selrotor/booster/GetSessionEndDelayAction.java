/*
 * Reports the session end delay held by RemoteConfigManager as a long under
 * EXTRA_GET_SESSION_END_DELAY. getModule builds a new BoostModule on every call.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

/**
 * 获取sessionDelay
 */
@Fetcher(methodName = "CALL_GET_SESSION_END_DELAY", extraNames = {"EXTRA_GET_SESSION_END_DELAY"})
public class GetSessionEndDelayAction implements ModuleFactory {
    @Override
    public BoostModule getModule(Context context) {
        return new BoostModule(context) {

            @Override
            public Bundle handleCall(Bundle data) {
                // The incoming Bundle is never read, so a null argument still gets the delay back.
                Bundle ret = new Bundle();
                long sessionEndDelay = RemoteConfigManager.getInstance().getSessionEndDelay();
                ret.putLong("EXTRA_GET_SESSION_END_DELAY", sessionEndDelay);
                return ret;
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public int getVersion() {
                return 0;
            }
        };
    }
}
