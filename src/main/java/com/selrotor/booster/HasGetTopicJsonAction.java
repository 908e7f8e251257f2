/*
 * Answers whether AutopilotConfig holds a topic with the id read from the call Bundle. The boolean
 * is returned under the same EXTRA_KEY_TOPIC_ID key that carried the id in.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

/**
 * 判断是否有指定的topic
 */
@Fetcher(methodName = "CALL_HAS_GET_TOPIC_JSON")
public class HasGetTopicJsonAction extends CachedModuleProvider {
    @Override
    public BoostModule createInstance(Context context) {
        return new BoostModule(context) {

            @Override
            public Bundle handleCall(Bundle data) {
                // The incoming Bundle is read without a null check, so this handler needs a
                // non-null argument.
                boolean hasTopic = AutopilotConfig.getInstance().hasTopic(data.getString("EXTRA_KEY_TOPIC_ID"));
                Bundle ret = new Bundle();
                ret.putBoolean("EXTRA_KEY_TOPIC_ID", hasTopic);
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
