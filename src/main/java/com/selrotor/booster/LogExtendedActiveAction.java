/*
 * Calls AutopilotManager2.activate with the module's context whenever this call arrives. It
 * ignores the input Bundle and returns null.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

/**
 * 调用AutopilotManager2 activate(Context)
 */
@Fetcher(methodName = "CALL_LOG_EXTENDED_ACTIVE")
public class LogExtendedActiveAction extends CachedModuleProvider {
    @Override
    public BoostModule createInstance(Context context) {
        return new BoostModule(context) {

            @Override
            public Bundle handleCall(Bundle data) {
                // No arguments are read, so every call triggers activate, repeated calls included.
                AutopilotManager2.getInstance().activate(getContext());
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
