/*
 * Shows a short toast at most once per calendar day when the security engine broadcasts a
 * successful automatic virus-database update. The receiver is registered on the application
 * context inside the private constructor, so it exists only after getInstance() first loads the
 * holder class. The time of the last toast is kept in an inter-process preferences file, so the
 * daily limit is shared across processes.
 */
package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

/**
 * 升级成功提示
 */
public class AutoUpdateReceiver {

    private static final String AUTO_UPDATE_VIRUS_DATABASE_SHARED_PREFERENCES_FILE_NAME = "optimizer_virus_database_auto_update";
    private static final String PREF_KEY_LAST_TIME_SHOW_TOAST = "PREF_KEY_LAST_TIME_SHOW_TOAST";

    private AutoUpdateReceiver() {
        AppContext2.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                InterProcessPreferences prefs = InterProcessPreferences.create(context, AUTO_UPDATE_VIRUS_DATABASE_SHARED_PREFERENCES_FILE_NAME);

                // With no stored time the default 0 is not today, so the first broadcast after
                // install always shows the toast.
                long lastTimeShown = prefs.getLong(PREF_KEY_LAST_TIME_SHOW_TOAST, 0);
                if (!TimeUtils.isToday(lastTimeShown)) {
                    Toast.makeText(AppContext2.getContext(), R.string.acu, Toast.LENGTH_SHORT).show();
                    prefs.putLong(PREF_KEY_LAST_TIME_SHOW_TOAST, System.currentTimeMillis());
                }
            }
        }, new IntentFilter("com.tormerio.device.clean.security.AUTO_UPDATE_SUCCEED"));

    }

    public static AutoUpdateReceiver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static class InstanceHolder {
        private static final AutoUpdateReceiver INSTANCE = new AutoUpdateReceiver();
    }

}
