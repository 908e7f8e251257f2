package com.selrotor.booster;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Reminder, a while after the user unlocks the phone (work process), that the battery drains
 * fast: it compares the level with a sample taken up to an hour before and, when the phone lost
 * much on its battery, posts a notification that opens the battery saver.
 */
public class BatteryOverConsumedContent implements UserPresentDelayedContent {
    private static final String PREFS_NAME = "optimizer_battery_saver";
    private static final long WINDOW_MILLIS = 60 * 60 * 1000L;
    /** Percent lost within the window from which the battery counts as over-consumed. */
    private static final int OVER_CONSUMED_DROP = 10;
    private static final int NOTIFICATION_ID = 803021;

    private int drop;

    @Override
    public void checkValidity(DelayedValidityCallback callback) {
        BatteryMonitor monitor = BatteryMonitor.getInstance();
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), PREFS_NAME);
        long now = System.currentTimeMillis();
        int level = monitor.getLevel();
        long sampleTime = prefs.getLongInterProcess("PREF_KEY_SAMPLE_TIME", 0L);
        int sampleLevel = prefs.getIntInterProcess("PREF_KEY_SAMPLE_LEVEL", -1);
        if (monitor.isCharging() || level < 0) {
            // Charging breaks the drain; the next window starts after it.
            prefs.putLongInterProcess("PREF_KEY_SAMPLE_TIME", 0L);
            callback.onResult(false);
            return;
        }
        if (sampleLevel < 0 || now - sampleTime > WINDOW_MILLIS) {
            prefs.putLongInterProcess("PREF_KEY_SAMPLE_TIME", now);
            prefs.putIntInterProcess("PREF_KEY_SAMPLE_LEVEL", level);
            callback.onResult(false);
            return;
        }
        drop = sampleLevel - level;
        callback.onResult(drop >= OVER_CONSUMED_DROP && RuleRegistry.getInstance().isAvailable(BatteryRule.LABEL));
    }

    @Override
    public void onUserPresent() {
        Context context = AppContext2.getContext();
        // The drain just told of starts a new window.
        InterProcessPreferences.create(context, PREFS_NAME).putLongInterProcess("PREF_KEY_SAMPLE_TIME", 0L);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(context.getPackageName(),
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", "EXTRA_VALUE_BATTERY_SAVE");
        intent.putExtra("EXTRA_ORIGIN_NAME", "ExternalPush");
        intent.putExtra("EXTRA_CONTENT_NAME", getContentName());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName())
                .setSmallIcon(R.drawable.a_4)
                .setContentTitle(context.getString(R.string.battery_over_consumed_title, drop))
                .setContentText(context.getString(R.string.battery_over_consumed_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
