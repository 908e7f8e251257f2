package com.selrotor.booster;

import java.util.List;

/**
 * What the organizer's cards and promotions read: whether it is switched on, whether its access
 * prompt was shown, and how many notifications it holds (placeholder rows included) from which
 * apps.
 */
public class OrganizerPrefs {

    private static final String PREFS = "optimizer_notification_organizer";
    private static final String KEY_PROMPT_SHOWN = "PREF_KEY_ACCESS_PROMPT_SHOWN";

    public static boolean isOrganizerEnabled() {
        return JunkDataRepository.isOrganizerEnabled();
    }

    public static boolean isEnabled() {
        return isOrganizerEnabled();
    }

    /** The card asking for notification access was tapped at least once. */
    public static boolean isPromptShown() {
        return InterProcessPreferences.create(AppContext2.getContext(), PREFS).getBooleanInterProcess(KEY_PROMPT_SHOWN, false);
    }

    public static void setPromptShown(boolean shown) {
        InterProcessPreferences.create(AppContext2.getContext(), PREFS).putBooleanInterProcess(KEY_PROMPT_SHOWN, shown);
    }

    public static int getJunkCount() {
        return JunkDataRepository.getJunkNotificationCount(true);
    }

    public static int getPrivateCount() {
        return JunkDataRepository.getPrivateMessageCount(true);
    }

    public static boolean hasJunkItems() {
        return getJunkCount() > 0;
    }

    public static boolean hasPrivateItems() {
        return getPrivateCount() > 0;
    }

    /** A new list the caller may extend. */
    public static List<String> getJunkPackages() {
        return JunkDataRepository.storedPackages(JunkDataRepository.getContentUri(AppContext2.getContext()), null);
    }

    public static List<String> getPrivatePackages() {
        return JunkDataRepository.storedPackages(JunkDataRepository.getPrivateMessageUri(AppContext2.getContext()), null);
    }
}
