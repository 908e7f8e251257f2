package com.selrotor.booster;

/**
 * The done page's "JunkClean" card: offered while junk may be recommended (CleanContentRule), it
 * opens the junk scan.
 */
public class DonePageItemFactory3 implements DonePageItemProducer {

    @Override
    public String getName() {
        return "JunkClean";
    }

    @Override
    public DonePageCard getItem(String entrance) {
        return new FeaturePromoCard(getName(), R.drawable.a17, R.string.i_, R.string.ig, R.string.a59,
                JunkScanActivity.class) {
            @Override
            public boolean isValid() {
                return new CleanContentRule().isAvailable();
            }
        };
    }
}
