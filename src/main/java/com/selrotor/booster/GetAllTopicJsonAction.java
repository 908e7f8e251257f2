/*
 * Returns every topic known to RemoteConfigManager as one string, stored in the result Bundle
 * under the call's own method name. The module is built in createInstance.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

/**
 * 获取所有topic的json格式
 */
@Fetcher(methodName = "CALL_GET_ALL_TOPIC_JSON")
public class GetAllTopicJsonAction extends CachedModuleProvider {

    @Override
    public BoostModule createInstance(Context context) {
        return new BoostModule(context) {

            @Override
            public Bundle handleCall(Bundle data) {
                Bundle ret = new Bundle();
                // The string is exactly what getAllTopics().toString() produces.
                ret.putString("CALL_GET_ALL_TOPIC_JSON", RemoteConfigManager.getInstance().getAllTopics().toString());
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
