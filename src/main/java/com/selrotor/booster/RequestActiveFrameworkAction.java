/*
 * Handles the request-active-framework call by logging and marking the app active through
 * AutopilotManager2. The Bundle is never read, so a null arg is accepted, and the module returns
 * no result.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

@Fetcher(methodName = "CALL_REQUEST_ACTIVE_FRAMEWORK")
public class RequestActiveFrameworkAction extends CachedModuleProvider {
    @Override
    public BoostModule createInstance(Context context) {
        return new BoostModule(context) {
            @Override
            public Bundle handleCall(Bundle arg) {
                Logger2.logDebug("Autopilot-Active", "active by Framework 1");
                AutopilotManager2.getInstance().markActive(getContext(), true);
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
