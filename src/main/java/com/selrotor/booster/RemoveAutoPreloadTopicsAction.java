/*
 * Handles the remove-auto-preload-topics call by reading a string list from the Bundle and handing
 * it to RemoteConfigManager.removePreloadTopics. The module returns no result and always reports
 * itself enabled at version 1.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import net.vallara.autopilot.annotation.Fetcher;

@Fetcher(methodName = "CALL_REMOVE_AUTO_PRELOAD_TOPICS", extraNames = "EXTRA_KEY_TOPIC_ID_LIST")
public class RemoveAutoPreloadTopicsAction extends CachedModuleProvider {

    @Override
    public BoostModule createInstance(Context context) {
        return new BoostModule(context) {
            @Override
            public Bundle handleCall(Bundle arg) {
                if (arg != null) {
                    // A missing list key yields null, which is passed on unchanged; a null arg
                    // skips the call.
                    ArrayList<String> topicList = arg.getStringArrayList("EXTRA_KEY_TOPIC_ID_LIST");

                    RemoteConfigManager.getInstance().removePreloadTopics(topicList);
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
