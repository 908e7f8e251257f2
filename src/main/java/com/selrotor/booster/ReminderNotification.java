package com.selrotor.booster;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Posts a reminder of the work process as a plain notification that opens the app on a feature.
 */
class ReminderNotification {

    /** Opens HomeActivity on the feature jumpTo (null for the home screen), counted as the push pushName. */
    static Intent homeIntent(String jumpTo, String pushName) {
        return new Intent(AppContext2.getContext(), HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("EXTRA_KEY_FUNCTION_NAME_JUMP_TO", jumpTo)
                .putExtra("EXTRA_ORIGIN_NAME", "ExternalPush")
                .putExtra("EXTRA_ORIGIN_EXTERNAL_PUSH_NAME", pushName);
    }

    /** A later post with the same id replaces the earlier notification. */
    static void post(int id, CharSequence title, CharSequence text, Intent intent) {
        Context context = AppContext2.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification needs a channel; the app's reminders share the package-named one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(context.getPackageName(),
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify(id, new NotificationCompat.Builder(context, context.getPackageName())
                .setSmallIcon(R.drawable.a_4)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build());
    }
}
