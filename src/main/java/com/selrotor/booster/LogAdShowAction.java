/*
 * Reports an ad show to AutopilotManager2 using the module's context. The call's Bundle is ignored
 * and no result is returned.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

/**
 * 广告展示
 */
@Fetcher(methodName = "CALL_LOG_AD_SHOW")
public class LogAdShowAction extends CachedModuleProvider {
    @Override
    public BoostModule createInstance(Context context) {
        return new BoostModule(context) {

            @Override
            public Bundle handleCall(Bundle data) {
                // Because the Bundle is never read, a null argument still logs the show.
                AutopilotManager2.getInstance().logAdShow(getContext());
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
