/*
 * Decides whether the last real memory clean is still recent. It compares the current time with
 * the stored clean session end time against a remotely configured window, through a lazily created
 * singleton.
 */
package com.selrotor.booster;

public class CleanExpireConfig {

    /**
     * The config value is treated as seconds and scaled by 1000, so 120 gives 120000 ms. It is
     * read once, when the class loads.
     */
    public static final long expireTimeMillis =
            RemoteConfig.getInt(120, new String[]{"Application", "Modules", "MemoryBoost", "CleanExpireTime"}) * 1000;

    private static CleanExpireConfig instance;

    private CleanExpireConfig() {
    }

    public static CleanExpireConfig getInstance() {
        if (instance == null) {
            synchronized (CleanExpireConfig.class) {
                if (instance == null) {
                    instance = new CleanExpireConfig();
                }
            }
        }
        return instance;
    }

    public boolean isRecentlyCleaned() {
        // The bound is inclusive: a clean exactly expireTimeMillis ago still counts as recent.
        return System.currentTimeMillis() - MemoryBoostProvider.getMemoryRealCleanSessionEndTime() <= expireTimeMillis;
    }
}
