/*
 * Logs a named app event, with an optional numeric value, through
 * AutopilotManager2.logEventWithValue. Nothing is returned.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.annotation.Fetcher;

/**
 * AutopilotManager2 AutopilotManager2.getInstance().logEventWithValue
 */
@Fetcher(methodName = "CALL_LOG_APP_EVENT", extraNames = {"EXTRA_KEY_EVENT_NAME", "EXTRA_KEY_EVENT_VALUE"})
public class LogAppEventAction extends CachedModuleProvider {

    @Override
    public BoostModule createInstance(Context context) {
        return new BoostModule(context) {

            @Override
            public Bundle handleCall(Bundle data) {
                if (data != null) {
                    // An absent name stays null and is passed on as null.
                    String eventName = data.getString("EXTRA_KEY_EVENT_NAME", null);
                    // The value stays null when the key is absent, rather than the 0.0 that
                    // getDouble would return. So no key gives null, while a stored 0.0 gives 0.0.
                    Double eventValue = data.containsKey("EXTRA_KEY_EVENT_VALUE") ? Double.valueOf(data.getDouble("EXTRA_KEY_EVENT_VALUE")) : null;
                    AutopilotManager2.getInstance().logEventWithValue(getContext(), eventName, eventValue);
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
