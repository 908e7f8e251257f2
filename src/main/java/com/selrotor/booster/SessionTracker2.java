/*
 * Implements SessionListener by forwarding each event to the autopilot content provider as a named
 * call. It keeps only the start time, so enterBackground can report how long the session has run.
 * endSession sends the duration it is given rather than its own measurement, and enterForeground
 * sends an empty bundle.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.AutopilotProvider;

public final class SessionTracker2 implements SessionListener {
    /**
     * Wall-clock time of the last startSession; reset to zero by endSession.
     */
    private long mStartMs = 0;

    private Context mContext;

    public SessionTracker2(Context context) {
        // Application context, so holding it does not keep an activity alive.
        mContext = context.getApplicationContext();
    }

    @Override
    public void startSession() {
        mStartMs = System.currentTimeMillis();
        Bundle extras = new Bundle();
        ContentCaller.callProvider(mContext, AutopilotProvider.getUri(mContext),
                "CALL_SESSION_START", null, extras);
    }

    @Override
    public void endSession(long durationMillis) {
        mStartMs = 0;
        Bundle extras = new Bundle();
        // The duration comes from the caller; mStartMs plays no part here.
        extras.putLong("EXTRA_KEY_SESSION_DURATION_IN_MILLIS", durationMillis);
        ContentCaller.callProvider(mContext, AutopilotProvider.getUri(mContext),
                "CALL_SESSION_END", null, extras);
    }

    @Override
    public void enterBackground() {
        // Measured from the last startSession. After endSession or before any start, mStartMs is
        // 0, so this is the time since the epoch.
        long duration = System.currentTimeMillis() - mStartMs;
        Bundle extras = new Bundle();
        extras.putLong("EXTRA_KEY_SESSION_DURATION_IN_MILLIS", duration);
        ContentCaller.callProvider(mContext, AutopilotProvider.getUri(mContext),
                "CALL_SESSION_ENTER_BACKGROUND", null, extras);
    }

    @Override
    public void enterForeground() {
        Bundle extras = new Bundle();
        ContentCaller.callProvider(mContext, AutopilotProvider.getUri(mContext),
                "CALL_SESSION_ENTER_FOREGROUND", null, extras);
    }
}
