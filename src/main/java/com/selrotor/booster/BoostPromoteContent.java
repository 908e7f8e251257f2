package com.selrotor.booster;

import android.content.Intent;

/**
 * The memory boost's promotion on leaving the home screen: while the memory has not just been
 * cleaned, it opens the boost. Off unless the remote config turns it on.
 */
public class BoostPromoteContent implements FullScreenContent {

    @Override
    public boolean isValid() {
        return RemoteConfig.getBoolean(false, "Application", "ContentRecommendRule", "Content", "BoostPromote", "Enable")
                && !MemoryBoostProvider.isMemoryCleanValidInCurrentSession();
    }

    @Override
    public String getContentKey() {
        return "BoostPromote";
    }

    @Override
    public void showContent(BoosterBaseActivity activity) {
        Intent intent = new Intent(activity, MemoryBoostEntryActivity.class);
        intent.putExtra("EXTRA_ORIGIN_NAME", "Recommend");
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
