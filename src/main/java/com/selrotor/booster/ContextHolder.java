/*
 * Holds one process-wide application context that setContext stores; getContext throws a
 * RuntimeException until setContext has been called at least once.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.content.Context;

public final class ContextHolder {

    @SuppressLint("StaticFieldLeak")
    private volatile static Context context;

    public static Context getContext() {
        if (context == null) {
            throw new RuntimeException("Please call AutopilotConfig.initialize() before use any function.");
        }

        return context;
    }

    public static void setContext(Context context) {
        ContextHolder.context = context.getApplicationContext();
    }
}
