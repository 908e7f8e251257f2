/*
 * Takes an OccasionActionImpl from the call Bundle, logs it with AutopilotManager2, then records
 * its action id in OccasionStateStore as performed. A missing action is reported to ErrorLog
 * instead. The handler always returns null.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;
import net.vallara.autopilot.core.OccasionActionImpl;

/**
 * 记录已执行的occasion action
 */
@Fetcher(methodName = "CALL_LOG_OCCASION_ACTION_PERFORMED", extraNames = {"EXTRA_KEY_ACTION"})
public class LogOccasionActionPerformedAction extends CachedModuleProvider {

    @Override
    public BoostModule createInstance(Context context) {
        return new BoostModule(context) {
            @Override
            public Bundle handleCall(Bundle data) {
                if (data != null) {
                    // The class loader is set before getParcelable so the Bundle can instantiate
                    // OccasionActionImpl while unparcelling. Without it, reading the parcelable
                    // can fail to find the class.
                    data.setClassLoader(OccasionActionImpl.class.getClassLoader());
                    OccasionActionImpl action = (OccasionActionImpl) data.getParcelable("EXTRA_KEY_ACTION");
                    if (action != null) {
                        AutopilotManager2.getInstance().logAction(getContext(), action);
                        // The action id is recorded only after logAction has returned.
                        OccasionStateStore.recordPerform(getContext(), action.getActionId());
                    } else {
                        ErrorLog.log(getContext(), "Action should not be null");
                    }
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
