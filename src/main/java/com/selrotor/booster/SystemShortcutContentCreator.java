/*
 * Decides whether the system shortcut center promotion may be offered and creates the content that
 * shows it. It is available only when the remote flag is on, the shown count is below the
 * configured limit, enough hours have passed since the last showing, the control center is
 * enabled, and the user's switch is still off. The count and timestamp are read from the same
 * inter-process preferences file that SystemShortcutLauncher writes after each showing.
 */
package com.selrotor.booster;

public class SystemShortcutContentCreator implements DonePageContentFactory {
    @Override
    public boolean isAvailable() {
        boolean isValid = false;
        // A missing flag in the config reads as false, so the content stays unavailable.
        if (!RemoteConfig.getBoolean(false, new String[]{"Application", "ContentRecommendRule", "Content", "SystemShortcutCenter", "Enable"})) {
            Logger3.log("RR_CONTENT", "MessageAssistantContentCreator isValid() result = false. reason: is not enabled in config");
        } else {
            InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_system_shortcut_center_content");
            int promoteCount = prefs.getIntInterProcess("SYSTEM_SHORTCUT_CENTER_HAS_PROMOTED_COUNT", 0);
            long lastPromoteTime = prefs.getLongInterProcess("SYSTEM_SHORTCUT_CENTER_LAST_PROMOTED_TIME", 0L);
            // The limit defaults to 0, and with no configured limit a count of 0 is never below
            // it, so nothing is offered.
            int promoteCountLimit = RemoteConfig.getInt(0, new String[]{"Application", "ContentRecommendRule", "Content",
                    "SystemShortcutCenter", "DisplayCountLimit"});
            // Hours are converted to milliseconds, so the default 8.0 becomes 28,800,000 ms.
            long promoteTimeInterval = (long) (RemoteConfig.getFloat(8.0F, new String[]{"Application", "ContentRecommendRule",
                    "Content", "SystemShortcutCenter", "TimeIntervalInHour"}) * 60.0F * 60.0F * 1000.0F);
            // With no stored timestamp, lastPromoteTime is 0, so the elapsed time equals the
            // current epoch millis and the interval check passes on the first showing.
            if (promoteCount < promoteCountLimit
                    && System.currentTimeMillis() - lastPromoteTime >= promoteTimeInterval
                    && ControlCenterConfig.isControlCenterEnabled()
                    && !AppSettingsPrefs.getSystemShortcutCenterSwitch(AppContext2.getContext())
                    ) {
                isValid = true;
            }
            // Integer division by 3,600,000 logs whole hours, rounded down.
            Logger3.log("RR_CONTENT", "MessageAssistantContentCreator isValid()" + ", result = " + isValid
                            + ", maxDisplayCount = " + promoteCountLimit
                            + ", timeInterval = " + promoteTimeInterval / 3600000L
                            + ", hasPromotedCount = " + promoteCount
                            + ", lastPromoteTime = " + (System.currentTimeMillis() - lastPromoteTime) / 3600000L + " hours ago"
            );
        }
        return isValid;
    }

    @Override
    public String getLabel() {
        return "SystemShortcutCenter";
    }

    @Override
    public DonePageContent createContent() {
        return new SystemShortcutLauncher("SystemShortcutCenter");
    }


}
