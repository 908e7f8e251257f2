/*
 * Sends app events to a content provider through ContentCaller. logValue passes the event name,
 * plus the value when one is given, under the method CALL_LOG_APP_EVENT, and flush passes
 * CALL_LOG_EXTENDED_ACTIVE with no extras.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.AutopilotProvider;

public final class CallLogReporter implements EventLogger2 {

    private final Context context;

    public CallLogReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void logValue(String eventName, Double eventValue) {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_KEY_EVENT_NAME", eventName);
        // A null value leaves the value key out of the bundle rather than storing zero, so the
        // provider sees only the name key.
        if (eventValue != null) {
            extras.putDouble("EXTRA_KEY_EVENT_VALUE", eventValue);
        }

        ContentCaller.callProviderAsync(context, AutopilotProvider.getUri(context), "CALL_LOG_APP_EVENT", null, extras);
    }

    @Override
    public void flush() {
        ContentCaller.callProviderAsync(context, AutopilotProvider.getUri(context), "CALL_LOG_EXTENDED_ACTIVE", null, null);
    }
}
