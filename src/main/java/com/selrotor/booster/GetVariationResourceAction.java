/*
 * Looks up the resource value of a variation through AutopilotConfig.getResourceValue, using a
 * topic id and a variation name. It returns the value as a parcelable under the call's method
 * name. On an AssertionError the result holds only the message, under AUTOPILOT_ASSERT_ERROR.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

/**
 * 根据topicid 和 variaitonname 获取资源
 */
@Fetcher(methodName = "CALL_GET_VARIATION_RESOURCE", extraNames = {"EXTRA_KEY_TOPIC_ID", "EXTRA_KEY_VARIATION_NAME", "AUTOPILOT_ASSERT_ERROR"})
public class GetVariationResourceAction extends CachedModuleProvider {
    @Override
    public BoostModule createInstance(Context context) {
        return new BoostModule(context) {
            @Override
            public Bundle handleCall(Bundle data) {
                Bundle result = new Bundle();
                // Without input, the returned Bundle is empty but never null.
                if (data != null) {
                    try {
                        // Absent keys read as null and are passed straight to getResourceValue.
                        result.putParcelable("CALL_GET_VARIATION_RESOURCE", AutopilotConfig.getInstance().getResourceValue(
                                data.getString("EXTRA_KEY_TOPIC_ID"),
                                data.getString("EXTRA_KEY_VARIATION_NAME")));
                    } catch (AssertionError error) {
                        result.putString("AUTOPILOT_ASSERT_ERROR", error.getMessage());
                    }
                }
                return result;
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
