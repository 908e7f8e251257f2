package com.selrotor.booster;

/**
 * Process-wide module state. The crash handler marks the process as crashing, so that modules
 * asked afterwards (isIgnoreCrash) skip work that a dying process should not start.
 */
public class ModuleManager {
    private static final ModuleManager INSTANCE = new ModuleManager();
    private volatile boolean ignoreCrash;

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public void setIgnoreCrash(boolean ignoreCrash) {
        this.ignoreCrash = ignoreCrash;
    }

    public boolean isIgnoreCrash() {
        return ignoreCrash;
    }
}
