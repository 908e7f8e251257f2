/*
 * Returns the string value of a variation, looked up in AutopilotConfig by topic id and variation
 * name, under the call's method name in a new Bundle. An AssertionError from the lookup is caught
 * and its message stored under AUTOPILOT_ASSERT_ERROR. The result therefore carries either the
 * string or the error, never both.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

@Fetcher(methodName = "CALL_GET_VARIATION_TO_TEST_NOW", extraNames = {"EXTRA_KEY_TOPIC_ID", "EXTRA_KEY_VARIATION_NAME", "AUTOPILOT_ASSERT_ERROR"})
/**
 * 获取指定的topic 的variation的json格式
 */
public class GetVariationToTestNowAction extends CachedModuleProvider {
    @Override
    public BoostModule createInstance(Context context) {
        return new BoostModule(context) {

            @Override
            public Bundle handleCall(Bundle data) {
                Bundle ret = new Bundle();
                // A null input yields the empty Bundle.
                if (data != null) {
                    try {
                        String json = AutopilotConfig.getInstance().getStringValue(
                                data.getString("EXTRA_KEY_TOPIC_ID"),
                                data.getString("EXTRA_KEY_VARIATION_NAME"));
                        // A null string from the lookup is stored as it is, so the key is present
                        // with a null value.
                        ret.putString("CALL_GET_VARIATION_TO_TEST_NOW", json);
                    } catch (AssertionError error) {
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
