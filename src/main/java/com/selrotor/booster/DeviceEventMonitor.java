package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bridazo.test.module.smartlocker.locker.LockerActivity;

/**
 * Watches the screen going off (work process) and puts the smart locker up then, so it is the
 * first thing seen when the screen comes back on. Whether it shows is the locker's gate in
 * NetworkUtils2: the smart charging switch while on the charger, else the smart locker switch.
 */
public class DeviceEventMonitor {

    public static void init() {
        AppContext2.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    // NEW_TASK: started from the application context of the work process.
                    context.startActivity(new Intent(context, LockerActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }
}
