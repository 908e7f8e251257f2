/*
 * App-launch content that opens SafeBoxAnimationActivity with no transition. It is valid only
 * before the first showing, because SafeBoxAnimationActivity raises the launch count in onCreate,
 * and only while the safe box setting is enabled.
 */
package com.selrotor.booster;

import android.content.Intent;

public class SafeBoxLauncher implements AppLaunchContent {

    @Override
    public void showOnAppLaunch(BoosterBaseActivity activity) {
        activity.startActivity(new Intent(activity, SafeBoxAnimationActivity.class));
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public boolean isValid() {
        return SafeBoxSettings.getLaunchCount() < 1 && SafeBoxSettings.isEnabled();
    }

    @Override
    public String getContentKey() {
        return "SafeBox";
    }
}
