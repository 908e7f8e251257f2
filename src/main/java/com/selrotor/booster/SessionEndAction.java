/*
 * Handles the session-end call by passing the session duration in milliseconds from the Bundle to
 * SessionManager.endSession. The module returns no result and always reports itself enabled at
 * version 1.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

@Fetcher(methodName = "CALL_SESSION_END", extraNames = "EXTRA_KEY_SESSION_DURATION_IN_MILLIS")
public class SessionEndAction extends CachedModuleProvider {

    @Override
    public BoostModule createInstance(Context context) {
        return new BoostModule(context) {
            @Override
            public Bundle handleCall(Bundle arg) {
                // Duration stays 0 when the Bundle is null or lacks the key, and endSession is
                // called in either case.
                long duration = 0;
                if (arg != null && arg.containsKey("EXTRA_KEY_SESSION_DURATION_IN_MILLIS")) {
                    duration = arg.getLong("EXTRA_KEY_SESSION_DURATION_IN_MILLIS");
                }
                SessionManager.getInstance().endSession(duration);
                return null;
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public int getVersion() {
                return 1;
            }
        };
    }

}
