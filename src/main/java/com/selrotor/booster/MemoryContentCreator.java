package com.selrotor.booster;

/**
 * The memory boost's recommendation content: offered when config enables it, the share of RAM in
 * use reaches the configured one (80 % by default) and no boost freed memory in the last 30
 * minutes.
 */
public class MemoryContentCreator implements ContentCreator, ContentRule {

    @Override
    public String getLabel() {
        return "Memory";
    }

    @Override
    public boolean isAvailable() {
        return RemoteConfig.getBoolean(false, "Application", "ContentRecommendRule", "Content", "Memory", "Enable")
                && ToggleActions.getBoostPercent() >= RemoteConfig.getInt(80, "Application", "ContentRecommendRule", "Content", "Memory", "MemoryUsedPercent")
                && System.currentTimeMillis() - MemoryBoostProvider.getMemoryRealCleanTime() >= 30 * 60 * 1000L;
    }
}
