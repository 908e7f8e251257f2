package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;

/**
 * Starts a service without letting a refusal (background start limits, a stopped app) escape.
 */
public class ServiceLauncher {

    public static boolean launch(Context context, Intent intent) {
        try {
            return context.startService(intent) != null;
        } catch (RuntimeException e) {
            PermanentLogger.error("ServiceLauncher", "cannot start " + intent.getComponent() + ": " + e);
            return false;
        }
    }
}
