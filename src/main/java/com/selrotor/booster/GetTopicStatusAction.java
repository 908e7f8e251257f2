/*
 * Builds a TopicStatusImpl for one topic id from two AutopilotConfig queries: whether the topic is
 * present and whether it needs refreshing. It returns the status as a parcelable under the call's
 * method name. An AssertionError from either query is caught, and its message is returned under
 * AUTOPILOT_ASSERT_ERROR instead.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;
import net.vallara.autopilot.core.TopicStatusImpl;

/**
 * 获取topic信息
 */
@Fetcher(methodName = "CALL_GET_TOPIC_STATUS", extraNames = {"EXTRA_KEY_TOPIC_ID", "AUTOPILOT_ASSERT_ERROR"})
public class GetTopicStatusAction extends CachedModuleProvider {

    @Override
    public BoostModule createInstance(Context context) {
        return new BoostModule(context) {

            @Override
            public Bundle handleCall(Bundle data) {
                // A null input Bundle gets this empty Bundle back.
                Bundle ret = new Bundle();
                if (data != null) {
                    try {
                        String topicID = data.getString("EXTRA_KEY_TOPIC_ID");
                        // Both checks use the same topic id, so a missing id key passes null to
                        // each of them.
                        boolean hasVariation = AutopilotConfig.getInstance().hasTopic(topicID);
                        boolean needsRefresh = AutopilotConfig.getInstance().needsRefresh(topicID);
                        TopicStatusImpl topicStatus = new TopicStatusImpl(hasVariation, needsRefresh);
                        ret.putParcelable("CALL_GET_TOPIC_STATUS", topicStatus);
                    } catch (AssertionError error) {
                        if (Logger2.isEnabled()) {
                            error.printStackTrace();
                        }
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
