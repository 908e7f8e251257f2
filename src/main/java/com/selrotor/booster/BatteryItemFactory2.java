package com.selrotor.booster;

import android.content.Context;

/**
 * The done page's "BatteryLow" card: offered while the battery is low and the saver may be
 * recommended (BatteryRule), it shows the level and opens the saver.
 */
public class BatteryItemFactory2 implements DonePageItemProducer {
    /** Percent from which the battery counts as low, as in BatteryContentFactory. */
    private static final int LOW_LEVEL = 30;

    @Override
    public String getName() {
        return "BatteryLow";
    }

    @Override
    public DonePageCard getItem(String entrance) {
        return new FeaturePromoCard(getName(), R.drawable.bt, 0, R.string.battery_low_message,
                R.string.battery_save, BatterySaverActivity.class) {
            @Override
            protected CharSequence getTitle(Context context) {
                return context.getString(R.string.battery_low_title, BatteryMonitor.getInstance().getLevel());
            }

            @Override
            public boolean isValid() {
                int level = BatteryMonitor.getInstance().getLevel();
                return level >= 0 && level <= LOW_LEVEL && new BatteryRule().isAvailable();
            }
        };
    }
}
