/*
 * Asks AutopilotConfig which occasion actions apply to a trigger key and occasion type, and
 * returns them as a parcelable list under the call's method name. Failures come back in the same
 * Bundle. An AssertionError from the lookup is caught and its message stored under
 * AUTOPILOT_ASSERT_ERROR, so callers should check that key before reading the list.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import net.vallara.autopilot.annotation.Fetcher;

/**
 * 根据触发条件获取该条件下应该执行的actions
 */
@Fetcher(methodName = "CALL_GET_OCCASION_ACTIONS_TEST_NOW", extraNames = {"AUTOPILOT_ASSERT_ERROR", "EXTRA_KEY_OCCASION_TYPE", "EXTRA_KEY_TRIGGER_KEY"})
public class GetOccasionActionsTestNowAction extends CachedModuleProvider {
    @Override
    public BoostModule createInstance(Context context) {
        return new BoostModule(context) {
            @Override
            public Bundle handleCall(Bundle data) {
                // The result Bundle is returned on every path. It is empty when the input is null
                // or the trigger key is missing.
                Bundle ret = new Bundle();
                if (data != null) {
                    String triggerKey = data.getString("EXTRA_KEY_TRIGGER_KEY");
                    // A missing trigger key is only logged through ErrorLog, so the caller gets an
                    // empty Bundle with no error key.
                    if (triggerKey == null) {
                        ErrorLog.log(getContext(), "Neither states nor triggerKey could be null");
                    } else {
                        try {
                            // The lookup result is copied into an ArrayList because
                            // putParcelableArrayList takes that type. An absent occasion type
                            // reads as 0.
                            ret.putParcelableArrayList("CALL_GET_OCCASION_ACTIONS_TEST_NOW",
                                    new ArrayList<>(AutopilotConfig.getInstance()
                                            .getOccasionActions(triggerKey, data.getInt("EXTRA_KEY_OCCASION_TYPE"))));
                        } catch (AssertionError error) {
                            // The stack trace is printed only when Logger2 is enabled, but the
                            // message is returned either way.
                            if (Logger2.isEnabled()) {
                                error.printStackTrace();
                            }
                            ret.putString("AUTOPILOT_ASSERT_ERROR", error.getMessage());
                        }
                    }
                }
                return ret;
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public int getVersion() {
                return 0;
            }
        };
    }
}
