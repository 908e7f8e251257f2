package com.selrotor.booster;

/**
 * The done page's "MemoryBoost" card: offered while the memory has not just been cleaned, it opens
 * the memory boost.
 */
public class MemoryBoostCardFactory implements DonePageItemProducer {

    @Override
    public String getName() {
        return "MemoryBoost";
    }

    @Override
    public DonePageCard getItem(String entrance) {
        return new FeaturePromoCard(getName(), R.drawable.a18, R.string.x4, R.string.aga, R.string.oj,
                MemoryBoostEntryActivity.class) {
            @Override
            public boolean isValid() {
                return !MemoryBoostProvider.isMemoryCleanValidInCurrentSession();
            }
        };
    }
}
