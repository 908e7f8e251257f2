package com.selrotor.booster;

import android.content.Context;

/**
 * Gives the autopilot code its context as soon as the Application is attached, so its providers
 * work in any process even before the autopilot is initialized there.
 */
public final class ContextInitializer {

    private ContextInitializer() {
    }

    public static void install(Context context) {
        ContextHolder.setContext(context);
    }

    public static void init(Context context) {
        install(context);
    }
}
