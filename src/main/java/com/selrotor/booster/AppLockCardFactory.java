package com.selrotor.booster;

/**
 * The done page's "AppLock" card: offered while App Lock is off and its recommendation not
 * ignored, it opens App Lock.
 */
public class AppLockCardFactory implements DonePageItemProducer {

    @Override
    public String getName() {
        return "AppLock";
    }

    @Override
    public DonePageCard getItem(String entrance) {
        return new FeaturePromoCard(getName(), R.drawable.b8, R.string.adc, R.string.vv, R.string.a_5,
                AppLockEntranceActivity.class) {
            @Override
            public boolean isValid() {
                return AdConfigFactory.shouldRecommendAppLock();
            }
        };
    }
}
