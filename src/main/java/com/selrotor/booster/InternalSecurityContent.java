/*
 * A full-screen recommendation entry that always reports itself invalid; if shown anyway, it marks
 * the current activity's intent origin as "Recommend" and opens the security alert, which counts
 * toward the shared promote limits.
 */
package com.selrotor.booster;

import android.content.Intent;

public class InternalSecurityContent implements FullScreenContent {

    @Override
    public boolean isValid() {
        Logger3.log("RR_CONTENT", "InternalSecurityContent isValid() result = false. reason: is not enabled in autopilot");
        return false;
    }

    @Override
    public String getContentKey() {
        return SecurityPromoteHelper.getPromoteName();
    }

    @Override
    public void showContent(BoosterBaseActivity toActivity) {
        Intent intent = toActivity.getIntent();
        if (intent != null) {
            intent.putExtra("EXTRA_ORIGIN_NAME", "Recommend");
        }
        SecurityPromoteHelper.openAlert(toActivity);
    }


}
