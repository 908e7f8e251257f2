package com.selrotor.booster;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * The battery saver's in-app recommendation, offered at launch, when leaving a done page and when
 * leaving the home screen: with the battery low, a dialog offers to stop the apps draining it.
 */
public class BatteryContentFactory implements AppLaunchContent, DoneBackMainContent, FullScreenContent {
    /** Percent from which the battery counts as low. */
    private static final int LOW_LEVEL = 30;

    @Override
    public String getContentKey() {
        return BatteryRule.LABEL;
    }

    @Override
    public boolean isValid() {
        int level = BatteryMonitor.getInstance().getLevel();
        return level >= 0 && level <= LOW_LEVEL && RuleRegistry.getInstance().isAvailable(BatteryRule.LABEL);
    }

    @Override
    public boolean isAvailableFor(String placementName) {
        return isValid();
    }

    @Override
    public void showContent(BoosterBaseActivity activity) {
        offerSaver(activity);
    }

    @Override
    public void showOnDoneBackMain(BoosterBaseActivity activity) {
        offerSaver(activity);
    }

    @Override
    public void showOnAppLaunch(BoosterBaseActivity activity) {
        offerSaver(activity);
    }

    private void offerSaver(final BoosterBaseActivity activity) {
        MessageDialog dialog = new MessageDialog(activity,
                activity.getString(R.string.battery_low_title, BatteryMonitor.getInstance().getLevel()),
                activity.getString(R.string.battery_low_message),
                activity.getString(R.string.battery_save), activity.getString(android.R.string.cancel));
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent(activity, BatterySaverActivity.class);
                intent.putExtra("EXTRA_ORIGIN_NAME", "Recommend");
                activity.startActivity(intent);
            }
        });
        dialog.show();
    }
}
