/*
 * Builds a module that stores the customer user id from the Bundle in AutoPilotPrefs; the module
 * reports itself disabled and at version 2.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

@Fetcher(methodName = "CALL_SET_CUSTOMER_USERID", extraNames = "EXTRA_KEY_CUSTOMER_USERID_VALUE")
public class SetCustomerUserIdAction implements ModuleFactory {

    @Override
    public BoostModule getModule(Context context) {
        return new BoostModule(context) {
            @Override
            public Bundle handleCall(Bundle arg) {
                // arg must be non-null here; a missing key stores null as the user id.
                String customerUserId = arg.getString("EXTRA_KEY_CUSTOMER_USERID_VALUE");
                AutoPilotPrefs.setCustomerUserId(getContext(), customerUserId);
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
