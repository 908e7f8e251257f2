/*
 * Registers a call handler that forwards a topic event, read from the Bundle extras, to
 * AutopilotManager2's asynchronous event logging. The Fetcher annotation names the call and the
 * three extras it reads, and createInstance supplies the module.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

@Fetcher(methodName = "CALL_LOG_TOPIC_EVENT", extraNames = {"EXTRA_KEY_EVENT_NAME", "EXTRA_KEY_EVENT_VALUE", "EXTRA_KEY_TOPIC_ID"})
public class LogTopicEventAction extends CachedModuleProvider {

    @Override
    public BoostModule createInstance(Context context) {
        return new BoostModule(context) {
            @Override
            public Bundle handleCall(Bundle arg) {
                if (arg != null) {
                    // A missing topic id becomes an empty string, while a missing event name stays
                    // null.
                    String topicId = arg.getString("EXTRA_KEY_TOPIC_ID", "");
                    String eventName = arg.getString("EXTRA_KEY_EVENT_NAME", null);

                    // The value stays null rather than 0.0 when the key is absent, so an event
                    // with no value differs from one with a value of zero.
                    Double value = null;
                    if (arg.containsKey("EXTRA_KEY_EVENT_VALUE")) {
                        value = arg.getDouble("EXTRA_KEY_EVENT_VALUE");
                    }
                    AutopilotManager2.getInstance().logEventAsync(getContext(), topicId, eventName, value);
                }

                // A null arg skips logging, and the call never produces a result Bundle.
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
