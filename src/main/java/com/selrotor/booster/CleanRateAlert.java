package com.selrotor.booster;

/**
 * The junk rate alert on the done page itself, under the same conditions as CleanContentRule2;
 * whichever shows first marks it shown for both.
 */
public class CleanRateAlert implements Placement {

    @Override
    public String getName() {
        return "JunkRateAlert";
    }

    @Override
    public boolean shouldShow(String module) {
        return new CleanContentRule2().isAvailableFor(module);
    }

    @Override
    public void show(BoosterBaseActivity activity) {
        CleanContentRule2.show(activity);
    }
}
