/*
 * Offers the security promote both at app launch and on returning to the main screen after a done
 * page. Both paths are gated by SecurityPromoteHelper.isValid5, which ignores the scene, and each
 * showing counts toward the same display limit.
 */
package com.selrotor.booster;

public class SecurityPromoteDelegate implements AppLaunchContent, DoneBackMainContent {
    @Override
    public String getContentKey() {
        return SecurityPromoteHelper.getPromoteName();
    }

    @Override
    public boolean isAvailableFor(String scene) {
        return SecurityPromoteHelper.isValid5();
    }

    @Override
    public boolean isValid() {
        return SecurityPromoteHelper.isValid5();
    }

    @Override
    public void showOnDoneBackMain(BoosterBaseActivity toActivity) {
        SecurityPromoteHelper.openPromoteActivity(toActivity);
    }

    @Override
    public void showOnAppLaunch(BoosterBaseActivity toActivity) {
        SecurityPromoteHelper.openPromote(toActivity);
    }
}
