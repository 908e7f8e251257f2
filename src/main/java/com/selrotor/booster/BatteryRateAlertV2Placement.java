package com.selrotor.booster;

/**
 * The battery rate alert on the done page itself, under the same conditions as
 * BatteryRateAlertPlacement; whichever shows first marks it shown for both.
 */
public class BatteryRateAlertV2Placement implements Placement {

    @Override
    public String getName() {
        return "BatteryRateAlert";
    }

    @Override
    public boolean shouldShow(String module) {
        return new BatteryRateAlertPlacement().isAvailableFor(module);
    }

    @Override
    public void show(BoosterBaseActivity activity) {
        BatteryRateAlertPlacement.show(activity);
    }
}
