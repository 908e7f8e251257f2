/*
 * Decides whether the usage-access card may be offered, and creates a new UsageAccessContent for
 * both the content-rule and residual-junk interfaces. isAvailable runs its gates in order: config
 * enable, display count, time since last showing, click count and an existing grant. It stops at
 * the first failure and logs the reason.
 */
package com.selrotor.booster;

public class UsageAccessContentCreator implements ContentRule, ResidualJunkFactory, ContentAvailability {
    @Override
    public boolean isAvailable() {
        return checkValid();
    }

    private boolean checkValid() {
        // The remote toggle defaults to false, so the card stays off unless config enables it.
        if (!RemoteConfig.getBoolean(false, "Application", "ContentRecommendRule", "Content", "UsageAccess", "Enable")) {
            Logger3.log("RR_CONTENT", "UsageAccessContentCreator: isValid() false reason: is not enabled in config");
            return false;
        }

        InterProcessPreferences pref = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_usage_access_content");
        int hasPromotedCount = pref.getIntInterProcess("USAGE_ACCESS_HAS_PROMOTED_COUNT", 0);
        // With the default limit of 0, any count including 0 fails, so the card also needs a
        // configured DisplayCountLimit.
        int maxDisplayCount = RemoteConfig.getInt(0, "Application", "ContentRecommendRule", "Content", "UsageAccess", "DisplayCountLimit");
        if (hasPromotedCount >= maxDisplayCount) {
            Logger3.log("RR_CONTENT", "UsageAccessContentCreator isValid() Because of hasPromotedCount is more than maxDisplayCount,Return false!");
            return false;
        }

        long lastTime = pref.getLongInterProcess("USAGE_ACCESS_LAST_PROMOTED_TIME", 0L);
        float timeIntervalInHour = RemoteConfig.getFloat(8.0F, "Application", "ContentRecommendRule", "Content", "UsageAccess", "TimeIntervalInHour");
        // Converts hours to milliseconds: the default 8.0 gives 8*3600*1000 = 28800000 ms. With no
        // recorded time the 0 default makes the elapsed time the whole epoch value, which passes.
        long timeInterval = (long) (timeIntervalInHour * 60.0F * 60.0F * 1000.0F);
        if (System.currentTimeMillis() - lastTime < timeInterval) {
            Logger3.log("RR_CONTENT", "UsageAccessContentCreator isValid() Because of the Interval Time,Return false!");
            return false;
        }

        int clickedTimes = pref.getIntInterProcess("USAGE_ACCESS_CLICKED_COUNT", 0);
        // The limit defaults to 2; clicks are counted by UsageAccessContentHelper and
        // PermissionFullActivity.
        int maxClickCount = RemoteConfig.getInt(2, "Application", "ContentRecommendRule", "Content", "UsageAccess", "ClickCountLimit");
        if (clickedTimes >= maxClickCount) {
            Logger3.log("RR_CONTENT", "UsageAccessContentCreator isValid() Because of hasClickedCount is more than maxClickCount,Return false!");
            return false;
        }

        // The card is not offered once usage-stats permission is already granted.
        if (PermissionHelper.hasUsageStatsPermission()) {
            Logger3.log("RR_CONTENT", "UsageAccessContentCreator isValid() Because of Accessibility is already get,Return false!");
            return false;
        }
        Logger3.log("RR_CONTENT", "UsageAccessContentCreator isValid() Return true!");
        return true;
    }

    @Override
    public String getLabel() {
        return "UsageAccess";
    }

    @Override
    public Content newContent() {
        // Each call returns a fresh instance, so each card keeps its own button field.
        return new UsageAccessContent();
    }

    @Override
    public ResidualJunkContentItem getContentView() {
        return new UsageAccessContent();
    }
}
