/*
 * Handles the framework's remote-config request once per stored flag. The first call refreshes
 * remote config only if a customer user id is set, then marks the framework as fetched. Later
 * calls only log.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import net.vallara.autopilot.annotation.Fetcher;

@Fetcher(methodName = "CALL_REQUEST_REMOTE_CONFIG_FRAMEWORK")
public class RequestRemoteConfigAction implements ModuleFactory {

    @Override
    public BoostModule getModule(Context context) {
        return new BoostModule(context) {
            @Override
            public Bundle handleCall(Bundle arg) {
                Logger2.logDebug("Autopilot-Fetch-FRAMEWORK", "CALL_REQUEST_REMOTE_CONFIG_FRAMEWORK GET ");
                if (!AutoPilotPrefs.isFrameworkFetched(getContext())) {
                    if (!TextUtils.isEmpty(AutoPilotPrefs.getCustomerUserId(getContext()))) {
                        RemoteConfigManager.getInstance().refreshRemoteConfig();
                    }
                    // The flag is set even when no user id exists, so a later call made after the
                    // id is set does not refresh from here.
                    AutoPilotPrefs.markFrameworkFetched(getContext());
                }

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
