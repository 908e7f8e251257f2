package com.selrotor.booster;

import java.util.ArrayList;
import java.util.List;

/**
 * Force-stops a package through its app details page in Settings: the force stop button, then OK
 * in the confirmation. It runs like the batch cache processor, with other steps.
 */
public class ForceStopProcessor extends BatchClearCacheProcessor {
    @Override
    public List<AccessibilityStep> createChecks() {
        List<AccessibilityStep> list = new ArrayList<>();
        list.add(new SettingsButtonStep("com.android.settings:id/right_button", "force_stop"));
        list.add(new SettingsButtonStep("android:id/button1", "dlg_ok"));
        return list;
    }
}
