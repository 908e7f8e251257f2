/*
 * Fetches the members of a variation, chosen by topic id and variation name, from AutopilotConfig.
 * It returns them as a parcelable under the call's method name. A null input returns an empty
 * Bundle. An AssertionError from the lookup is caught and its message returned under
 * AUTOPILOT_ASSERT_ERROR.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

/**
 * 获取variation的成员
 */
@Fetcher(methodName = "CALL_GET_VARIATION_MEMBERS", extraNames = {"EXTRA_KEY_TOPIC_ID", "EXTRA_KEY_VARIATION_NAME", "AUTOPILOT_ASSERT_ERROR"})
public class GetVariationMembersAction extends CachedModuleProvider {

    @Override
    public BoostModule createInstance(Context context) {
        return new BoostModule(context) {
            @Override
            public Bundle handleCall(Bundle data) {
                Bundle ret = new Bundle();
                if (data != null) {
                    try {
                        // Absent keys read as null and are passed straight to getMembers.
                        ret.putParcelable("CALL_GET_VARIATION_MEMBERS", AutopilotConfig.getInstance().getMembers(
                                data.getString("EXTRA_KEY_TOPIC_ID"),
                                data.getString("EXTRA_KEY_VARIATION_NAME")));
                    } catch (AssertionError error) {
                        // No stack trace is printed here; only the message reaches the caller.
                        ret.putString("AUTOPILOT_ASSERT_ERROR", error.getMessage());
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
