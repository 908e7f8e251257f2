package com.selrotor.booster;

import android.content.Context;

/**
 * Tells whether the classes a vendor entry depends on (its "dependencies" in the config) are in
 * the app, so an adapter does not start a network that is only partly built in.
 */
public class ClassAvailability {

    public static boolean isAvailable(Context context, String[] classNames) {
        if (classNames == null) {
            return true;
        }
        ClassLoader loader = context.getClassLoader();
        for (String name : classNames) {
            try {
                Class.forName(name, false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                AdLog.w("ClassAvailability", "missing " + name);
                return false;
            }
        }
        return true;
    }
}
