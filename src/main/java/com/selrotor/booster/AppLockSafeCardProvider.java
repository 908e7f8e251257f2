package com.selrotor.booster;

/**
 * Shown only when at least one app is locked; a locked count of zero hides the card.
 */
public class AppLockSafeCardProvider implements SuggestionProvider {
    @Override
    public String getName() {
        return "AppLock";
    }

    @Override
    public boolean shouldShow() {
        // Do not show safe card when App locker recommend card or App locker permission card is showing
        return !AdConfigFactory.shouldRecommendAppLock() && !AdConfigFactory.isAppLockUnauthorized()
                && LockSettings.getLockedAppCount() > 0;
    }

    @Override
    public SuggestionItem createPresenter() {
        return new AppLockSafeCard();
    }
}
