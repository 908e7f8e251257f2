/*
 * Answers a call with the current session sequence from SessionManager, stored as an int under
 * EXTRA_KEY_SESSION_ID. The incoming Bundle is never read, and isEnabled reports false.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

/**
 * 获取当前session id
 */
@Fetcher(methodName = "CALL_GET_CURRENT_SESSION_ID", extraNames = {"EXTRA_KEY_SESSION_ID"})
public class GetCurrentSessionIdAction extends CachedModuleProvider {
    @Override
    public BoostModule createInstance(Context context) {
        return new BoostModule(context) {

            @Override
            public Bundle handleCall(Bundle data) {
                Bundle bundle = new Bundle();
                // The sequence is read again on every call; the module keeps no copy of it.
                bundle.putInt("EXTRA_KEY_SESSION_ID", SessionManager.getInstance().getSessionSequence());
                return bundle;
            }

            @Override
            public boolean isEnabled() {
                return false;
            }

            @Override
            public int getVersion() {
                return 0;
            }
        };
    }
}
