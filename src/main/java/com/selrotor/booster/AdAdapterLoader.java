package com.selrotor.booster;

/**
 * Finds the adapter class a vendor entry names. An adapter that is not in the app (its network is
 * not built in) gives null, and the entry is skipped.
 */
public class AdAdapterLoader {

    public static Class<?> loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            AdLog.w("AdAdapterLoader", "no adapter " + className);
            return null;
        }
    }
}
