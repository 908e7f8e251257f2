/*
 * Decides whether the notification organizer promotion may be offered, and hands out a new
 * NotificationOrganizerContentProvider for each interface it serves. Eligibility combines a
 * remote-config switch and limits with counters in the inter-process preferences file
 * "optimizer_notification_organizer_content". NotificationOrganizerHelper.recordContentViewed and
 * launchOrganizer update those counters, so each display and each click narrows later eligibility.
 */
package com.selrotor.booster;

import android.os.Build;

public class NotificationOrganizerContentCreator implements ContentCreator, ContentDescriber, DonePageContentFactory, ContentRule, JunkContentViewProvider, NotificationRule {

    @Override
    public boolean isAvailable() {
        return isContentValid();
    }

    /**
     * Returns false below API 18 without reading config; otherwise every condition in result2 must
     * hold.
     */
    private boolean isContentValid() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= 18) {
            // The default is false, so the content stays off unless config turns it on.
            if (!RemoteConfig.getBoolean(false, "Application", "ContentRecommendRule", "Content", "NotificationCenter", "Enable")) {
                Logger3.logDebug("RR_CONTENT", "OrganizerContentCreator isValid() result = false. reason: is not enabled in config");
            } else {
                final InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_notification_organizer_content");
                final int hasPromotedCount = prefs.getIntInterProcess("ORGANIZER_HAS_PROMOTED_COUNT", 0);
                final long lastPromoteTime = prefs.getLongInterProcess("ORGANIZER_LAST_PROMOTED_TIME", 0L);
                final int hasClickedCount = prefs.getIntInterProcess("ORGANIZER_CLICKED_COUNT", 0);
                // The default limit is 0, so with no configured value hasPromotedCount < 0 never
                // holds and the result is false.
                final int maxDisplayCount = RemoteConfig.getInt(0, "Application", "ContentRecommendRule", "Content", "NotificationCenter", "DisplayCountLimit");
                // Hours become milliseconds; the 8-hour default gives 8 * 3600 * 1000 = 28,800,000
                // ms between displays.
                final long timeInterval = (long) (RemoteConfig.getFloat(8.0f, "Application", "ContentRecommendRule", "Content", "NotificationCenter", "TimeIntervalInHour") * 60.0f * 60.0f * 1000.0f);
                final int maxClickCount = RemoteConfig.getInt(2, "Application", "ContentRecommendRule", "Content", "NotificationCenter", "ClickCountLimit");
                // Example: shown 1 time with a limit of 3, last shown 9 h ago against 8 h, clicked
                // 1 time against 2, listener access off gives true. With listener access on and an
                // organizer run still pending, the last clause gives false.
                final boolean result2 = hasPromotedCount < maxDisplayCount && System.currentTimeMillis() - lastPromoteTime >= timeInterval && hasClickedCount < maxClickCount && (!NotificationListenerChecker.isNotificationListenerEnabled(AppContext2.getContext()) || !JunkDataRepository.isOrganizerPending());
                result = result2;
                // The hour values use integer division, so they are truncated (for example
                // 5,400,000 ms logs as 1).
                Logger3.logDebug("RR_CONTENT", "OrganizerContentCreator isValid(), result = " + result2 + ", maxDisplayCount = " + maxDisplayCount + ", timeInterval = " + timeInterval / 3600000L + ", maxClickCount = " + maxClickCount + ", hasPromotedCount = " + hasPromotedCount + ", lastPromoteTime = " + (System.currentTimeMillis() - lastPromoteTime) / 3600000L + " hours ago" + ", hasClickedCount = " + hasClickedCount);
            }
        }
        return result;
    }

    @Override
    public String getLabel() {
        // Same key the provider returns from getContentKey.
        return "NotificationCenter";
    }

    @Override
    public DonePageContent createContent() {
        // Each factory method returns a new instance, so the flashButton state is never shared
        // between callers.
        return new NotificationOrganizerContentProvider();
    }

    @Override
    public Content newContent() {
        return new NotificationOrganizerContentProvider();
    }

    @Override
    public JunkContentView getContentView() {
        return new NotificationOrganizerContentProvider();
    }

    @Override
    public ContentPresenter createPresenter() {
        return new NotificationOrganizerContentProvider();
    }

}
