/*
 * Handles the preload-resource call by passing the topic id from the Bundle to
 * RemoteConfigManager.preloadTopic. getModule builds a new module object on each call, and the
 * module returns no result.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

@Fetcher(methodName = "CALL_PRELOAD_RESOURCE", extraNames = "EXTRA_KEY_TOPIC_ID")
public class PreloadResourceAction implements ModuleFactory {

    @Override
    public BoostModule getModule(Context context) {
        return new BoostModule(context) {
            @Override
            public Bundle handleCall(Bundle arg) {
                if (arg != null) {
                    // No default is given, so a missing extra passes null to preloadTopic; a null
                    // arg skips the call entirely.
                    String topicId = arg.getString("EXTRA_KEY_TOPIC_ID");
                    RemoteConfigManager.getInstance().preloadTopic(topicId);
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
