package com.selrotor.booster;

import java.util.ArrayList;
import java.util.List;

/**
 * Clears all data of a package through its app details page in Settings: the storage entry, the
 * clear data button, then OK in the confirmation. It runs like the batch cache processor, with
 * other steps.
 */
public class BatchClearDataProcessor extends BatchClearCacheProcessor {
    @Override
    public List<AccessibilityStep> createChecks() {
        List<AccessibilityStep> list = new ArrayList<>();
        list.add(new AppDetailsEntryStep());
        list.add(new SettingsButtonStep(null, "clear_user_data_text", "clear_storage"));
        list.add(new SettingsButtonStep("android:id/button1", "dlg_ok"));
        return list;
    }
}
