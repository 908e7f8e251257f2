/*
 * Passes a list of topic ids, read from the call Bundle, to RemoteConfigManager.addPreloadTopics.
 * Nothing is returned.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

/**
 * 添加自动预加载的topic
 */
@Fetcher(methodName = "CALL_ADD_AUTO_PRELOAD_TOPICS", extraNames = "EXTRA_KEY_TOPIC_ID_LIST")
public class TopicPreloadAction extends CachedModuleProvider {
    @Override
    public BoostModule createInstance(Context context) {
        return new BoostModule(context) {
            @Override
            public Bundle handleCall(Bundle data) {
                if (data != null) {
                    // A missing list key passes null to addPreloadTopics, while a null Bundle
                    // skips the call altogether.
                    RemoteConfigManager.getInstance().addPreloadTopics(data.getStringArrayList("EXTRA_KEY_TOPIC_ID_LIST"));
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
