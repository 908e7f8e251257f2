/*
 * Decides whether the accessibility prompt may be shown and hands out AccessibilityContent
 * instances for the different content interfaces. isAvailable runs a chain of checks against
 * remote config and the counters that AccessibilityContentUtils writes to the inter-process
 * preference file, and returns true only when every check passes. Each factory method returns a
 * new AccessibilityContent, so no view state is shared between callers.
 */
package com.selrotor.booster;

public class AccessibilityContentCreator implements ContentCreator, ContentDescriber, ContentRule, JunkContentViewProvider {
    @Override
    public boolean isAvailable() {
        return checkConditions();
    }

    /**
     * Checks run in order and the first failure stops the chain: the config switch (default off);
     * the display count below DisplayCountLimit (default 0, so without config any count fails); at
     * least TimeIntervalInHour since the last display (default 8 h); the click count below
     * ClickCountLimit (default 2); and the service not already enabled.
     */
    private boolean checkConditions() {
        boolean available = false;
        if (!RemoteConfig.getBoolean(false, "Application", "ContentRecommendRule", "Content", "Accessibility", "Enable")) {
            Logger3.log("RR_CONTENT", "AccessibilityContentCreator isValid() result = false. reason: is not enable in config");
        } else {
            InterProcessPreferences preferences = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_accessibility_content");
            int hasPromotedCount = preferences.getIntInterProcess("ACCESSIBILITY_HAS_PROMOTED_COUNT", 0);
            int maxDisplayCount = RemoteConfig.getInt(0, "Application", "ContentRecommendRule", "Content", "Accessibility", "DisplayCountLimit");
            if (hasPromotedCount >= maxDisplayCount) {
                Logger3.log("RR_CONTENT", "AccessibilityContentCreator isValid() "
                        + "Because of hasPromotedCount is more than maxDisplayCount,Return false!");
            } else {
                // A missing timestamp reads as 0, so the current time minus 0 exceeds any interval
                // and a first-ever display passes this check.
                long lastTime = preferences.getLongInterProcess("ACCESSIBILITY_LAST_PROMOTED_TIME", 0L);
                long intervalTime = (long) (RemoteConfig.getFloat(8f, "Application",
                        "ContentRecommendRule", "Content", "Accessibility", "TimeIntervalInHour") * 60f * 60f * 1000f);
                // Hours are converted to milliseconds before the cast: the default 8 gives
                // 28,800,000 ms and 0.5 gives 1,800,000 ms.
                if (System.currentTimeMillis() - lastTime < intervalTime) {
                    Logger3.log("RR_CONTENT", "AccessibilityContentCreator isValid() Because of the Interval Time,Return false!");
                } else {
                    int hasClickedCount = preferences.getIntInterProcess("ACCESSIBILITY_CLICKED_COUNT", 0);
                    int maxClickCount = RemoteConfig.getInt(2, "Application", "ContentRecommendRule", "Content", "Accessibility", "ClickCountLimit");
                    if (hasClickedCount >= maxClickCount) {
                        Logger3.log("RR_CONTENT", "AccessibilityContentCreator isValid() "
                                + "Because of hasClickedCount is more than maxClickCount,Return false!");
                    } else {
                        if (PermissionHelper.isAccessibilityEnabled()) {
                            Logger3.log("RR_CONTENT", "AccessibilityContentCreator isValid() Because of Accessibility is already get,Return false!");
                        } else {
                            available = true;
                            Logger3.log("RR_CONTENT", "AccessibilityContentCreator isValid() Return true!");
                        }
                    }
                }
            }
        }
        return available;
    }

    @Override
    public String getLabel() {
        return "Accessibility";
    }

    @Override
    public Content newContent() {
        return new AccessibilityContent();
    }

    @Override
    public JunkContentView getContentView() {
        return new AccessibilityContent();
    }

    @Override
    public ContentPresenter createPresenter() {
        return new AccessibilityContent();
    }
}
