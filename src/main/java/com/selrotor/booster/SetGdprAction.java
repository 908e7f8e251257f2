/*
 * Builds a module that logs a GDPR consent flag read from the Bundle and stores it through
 * GdprConsentStore; the module reports itself disabled at version 2.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

@Fetcher(methodName = "CALL_SET_GDPR", extraNames = "EXTRA_KEY_GDPR_STATE_VALUE")
public class SetGdprAction implements ModuleFactory {

    @Override
    public BoostModule getModule(Context context) {
        return new BoostModule(context) {
            @Override
            public Bundle handleCall(Bundle arg) {
                // A missing key reads as false, so absent input records no consent; arg itself
                // must be non-null.
                boolean consented = arg.getBoolean("EXTRA_KEY_GDPR_STATE_VALUE");
                Logger2.logDebug("Autopilot-GDPR", "GDPR new status is :" + consented);
                GdprConsentStore.setGdprConsent(getContext(), consented);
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
