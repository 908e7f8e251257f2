/*
 * Builds a module that passes a boolean auto-show flag from the Bundle to
 * TestAlertManager.setEnabled; the module reports itself disabled at version 2.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

@Fetcher(methodName = "CALL_SET_RTOT_IS_AUTO_SHOW", extraNames = "EXTRA_KEY_RTOT_IS_AUTO_SHOW")
public class SetRtotAutoShowAction implements ModuleFactory {

    @Override
    public BoostModule getModule(Context context) {
        return new BoostModule(context) {
            @Override
            public Bundle handleCall(Bundle arg) {
                // A missing key reads as false and turns the feature off; arg must not be null.
                boolean isShow = arg.getBoolean("EXTRA_KEY_RTOT_IS_AUTO_SHOW");
                TestAlertManager.setEnabled(isShow);
                return null;
            }

            @Override
            public boolean isEnabled() {
                return false;
            }

            @Override
            public int getVersion() {
                return 2;
            }
        };
    }

}
