/*
 * Forwards an ad click to AutopilotManager2.logAdNetworkEvent, using the module's context and the
 * ad type and network read from the call Bundle. Nothing is returned.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

/**
 * AutopilotManager2 logAdNetworkEvent
 */
@Fetcher(methodName = "CALL_LOG_AD_CLICK", extraNames = {"EXTRA_KEY_AD_NETWORK", "EXTRA_KEY_AD_TYPE"})
public class LogAdClickAction extends CachedModuleProvider {

    @Override
    public BoostModule createInstance(Context context) {
        return new BoostModule(context) {

            @Override
            public Bundle handleCall(Bundle d) {
                if (d != null) {
                    // Both values default to empty strings, so absent keys never pass null. The ad
                    // type is passed before the network.
                    String adType = d.getString("EXTRA_KEY_AD_TYPE", "");
                    String adNetwork = d.getString("EXTRA_KEY_AD_NETWORK", "");
                    AutopilotManager2.getInstance().logAdNetworkEvent(getContext(), adType, adNetwork);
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
