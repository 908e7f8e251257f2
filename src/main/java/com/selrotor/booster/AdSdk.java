/*
 * Deprecated static entry points that forward to AutopilotManager: initialize wraps the
 * application and config into an AdInitConfig, and the option setters ignore the Context, sending
 * the string or setting the active flag on a new event sink.
 */
package com.selrotor.booster;

import android.app.Application;
import android.content.Context;

@Deprecated
public class AdSdk {

    @Deprecated
    public static void initialize(Application application, ResponseBridge configSource) {
        AutopilotManager.getInstance().initialize(new AdInitConfig.Builder(application, configSource).build());
    }

    @Deprecated
    public static void setStringOption(Context context, String value) {
        AutopilotManager.getInstance().createEventSink().sendEvent(value);
    }

    @Deprecated
    public static void setBooleanOption(Context context, boolean value) {
        AutopilotManager.getInstance().createEventSink().setActive(value);
    }
}
