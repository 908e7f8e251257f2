/*
 * Base for a module that holds a context, reports whether it is enabled and its version, and
 * answers a Bundle of arguments with a Bundle result.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

public abstract class BoostModule {

    private Context context;

    public BoostModule(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    public abstract boolean isEnabled();

    public abstract Bundle handleCall(Bundle args);

    public abstract int getVersion();

}
