/*
 * Handles a call that asks RemoteConfigManager to evict the cached resources of one topic, whose
 * id is read from the Bundle. Nothing is returned to the caller.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

/**
 * 删除指定topic缓存的资源
 */
@Fetcher(methodName = "CALL_CLEAR_RESOURCE_CACHE", extraNames = {"EXTRA_KEY_TOPIC_ID"})
public class ClearResourceCacheAction implements ModuleFactory {
    @Override
    public BoostModule getModule(Context context) {
        return new BoostModule(context) {
            @Override
            public Bundle handleCall(Bundle data) {
                // A null Bundle does nothing. A Bundle without the topic key passes null to
                // evictTopic.
                if (data != null) {
                    RemoteConfigManager.getInstance().evictTopic(data.getString("EXTRA_KEY_TOPIC_ID"));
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
