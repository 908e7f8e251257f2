package com.selrotor.booster;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The data-thieves notice: the mobile usage monitor reports mobile data that apps spent in the
 * background, and the notice it raises opens the page of those apps; the page's result is shown
 * as a done page.
 */
public class StealDataNotifier {
    /**
     * Asks the monitor to watch for background mobile data and posts its reports, while the user
     * keeps the abnormal data usage reminder on.
     */
    public static void init() {
        AppContext2.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int count = intent.getIntExtra("stealAppCount", 0);
                if (count > 0 && AppSettingsPrefs.getNotificationAbnormalDataUsageSwitch(context)) {
                    ReminderNotification.post(803035, context.getString(R.string.aij),
                            count > 1 ? context.getString(R.string.n2, count) : context.getString(R.string.n1),
                            ReminderNotification.homeIntent("EXTRA_VALUE_DATA_THIEVES", "DataThieves"));
                }
            }
        }, new IntentFilter("com.tormerio.device.monitor.usage.MOBILE_DATA_STEAL"));
        MobileUsageManager.getInstance().startMobileStealMonitor();
    }

    public static void showResult(Activity activity, int stolenCount) {
        // A count of 0 does nothing. 1 uses the singular text; more uses the text formatted with
        // the count.
        if (stolenCount != 0) {
            PromoteUtil.startPromoteActivity(activity, "DataThieves", activity.getString(R.string.aij), activity.getString(R.string.a0o), stolenCount > 1 ? activity.getString(R.string.n2, new Object[]{Integer.valueOf(stolenCount)}) : activity.getString(R.string.n1));
        }
    }
}
