/*
 * Full-screen content entry for the organizer promotion. showContent stores the current time as
 * the last show time and bumps a per-day show counter in cross-process preferences. It then
 * launches PromoteContentActivity with "Recommend" as the origin and no transition animation.
 */
package com.selrotor.booster;

import android.content.Intent;

public class OrganizerPromoteContent implements FullScreenContent {

    @Override
    public boolean isValid() {
        if (RemoteConfig.getBoolean(true, new String[]{"Application", "ContentRecommendRule", "Content", "OrganizerPromote", "Enable"})) {
        }
        Logger3.log("RR_CONTENT", "InternalOrganizerPromoteContent isValid():false enable is false");
        return false;
    }

    @Override
    public String getContentKey() {
        return "OrganizerPromote";
    }

    @Override
    public void showContent(BoosterBaseActivity activity) {
        Logger3.log("RR_CONTENT", "InternalOrganizerPromoteContent showContentForMainBackLauncher");
        InterProcessPreferences timestampPreferences = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_organizer_promote");
        timestampPreferences.putLong("PREF_KEY_LAST_SHOW_TIME", System.currentTimeMillis());
        // Read-then-write increment: a missing key counts as 0, so the first show stores 1, and a
        // stored 2 becomes 3.
        int showCountOneDay = timestampPreferences.getInt("PREF_KEY_SHOW_COUNT_ONE_DAY", 0);
        timestampPreferences.putInt("PREF_KEY_SHOW_COUNT_ONE_DAY", showCountOneDay + 1);
        Intent intent = new Intent(activity, PromoteContentActivity.class);
        intent.putExtra("EXTRA_ORIGIN_NAME", "Recommend");
        activity.startActivity(intent);
        // overridePendingTransition(0, 0) right after startActivity suppresses the opening
        // animation.
        activity.overridePendingTransition(0, 0);
    }

}
