/*
 * Holds a static table from call name to module factory, filled by ModuleInitializer when the
 * class loads. getModule returns the factory's module for a name, or null for an unknown name.
 */
package com.selrotor.booster;

import android.content.Context;

import java.util.HashMap;

public class ModuleRegistry {
    private static final HashMap<String, ModuleFactory<?>> registry = new HashMap<>();

    static {
        ModuleInitializer.registerAll();
    }

    static <M extends BoostModule> void register(String name, ModuleFactory factory) {
        registry.put(name, factory);
    }

    @SuppressWarnings("unchecked")
    public static BoostModule getModule(Context context, String name) {
        // The table is written only during class initialization here, so lookups read a map that
        // no longer changes.
        ModuleFactory factory = registry.get(name);
        if (factory != null) {
            return factory.getModule(context);
        } else {
            return null;
        }
    }
}
