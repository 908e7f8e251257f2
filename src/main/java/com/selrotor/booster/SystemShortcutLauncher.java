/*
 * Shows the shortcut center promotion by starting ShortcutCenterResultActivity with the page
 * titles as extras and no transition. It then records the showing and logs a view event. The
 * recorded count and time feed the availability check in SystemShortcutContentCreator.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.content.Intent;

public class SystemShortcutLauncher implements DonePageContent {
    private String placement;

    public SystemShortcutLauncher(String placement) {
        this.placement = placement;
    }

    @Override
    public String getContentKey() {
        return "SystemShortcutCenter";
    }

    @Override
    public void show(Activity activity, String resultPageTitle, String donePageTitle, String toolbarTitle, CharSequence title, CharSequence subTitle) {
        Intent show = new Intent(activity, ShortcutCenterResultActivity.class);
        show.putExtra("EXTRA_KEY_TOOLBAR_TITLE", toolbarTitle);
        show.putExtra("EXTRA_KEY_LABEL_TITLE", toolbarTitle == null ? "" : title);
        // A null subtitle is sent as an empty string.
        show.putExtra("EXTRA_KEY_LABEL_SUBTITLE", subTitle == null ? "" : subTitle);
        show.putExtra("EXTRA_KEY_MODULE_NAME", resultPageTitle);
        show.putExtra("EXTRA_KEY_ORIGIN", donePageTitle);
        activity.startActivity(show);
        activity.overridePendingTransition(0, 0);
        // Raises the shown count and stamps the time, which gates the next availability check.
        recordPromotion();
        // For placement "SystemShortcutCenter" this logs
        // "SystemShortcutCenter_SystemShortcutCenter".
        EventLogger.logEvent("Content_Viewed", "Placement_Content", String.format("%s_%s", placement, getContentKey()));
    }

    private void recordPromotion() {
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_system_shortcut_center_content");
        int promotionCount = prefs.getIntInterProcess("SYSTEM_SHORTCUT_CENTER_HAS_PROMOTED_COUNT", 0);
        // The new value is the stored count plus one, written together with the current time.
        prefs.putIntInterProcess("SYSTEM_SHORTCUT_CENTER_HAS_PROMOTED_COUNT", promotionCount + 1);
        prefs.putLongInterProcess("SYSTEM_SHORTCUT_CENTER_LAST_PROMOTED_TIME", System.currentTimeMillis());
    }
}
