package com.selrotor.booster;

import android.os.Bundle;
import android.os.IBinder;

/**
 * Carries a listener's binder through a provider call's extras, so a process can register a
 * callback with a provider in another process.
 */
public class BinderBundles {

    public static void putBinder(Bundle bundle, String key, IBinder binder) {
        bundle.putBinder(key, binder);
    }

    public static IBinder getBinder(Bundle bundle, String key) {
        return bundle == null ? null : bundle.getBinder(key);
    }
}
