/*
 * Asks for notification-listener access and turns on the organizer once access is granted.
 * requestAccess acts at once if access already exists. Otherwise it opens the system listener
 * settings and starts a one-second poll on a shared static handler, with a second delayed message
 * that ends the poll after two minutes. The immediate path and a successful poll both set the
 * organizer switch and call markGranted.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class NotificationListenerPermissionHelper {
    public static void requestAccess(Context context) {
        if (NotificationListenerChecker.isNotificationListenerEnabled(context)) {
            JunkDataRepository.setOrganizerEnabled(true);
            markGranted(context);
        } else {
            try {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                // NO_HISTORY keeps the settings screen out of the back stack once the user leaves
                // it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
                NotificationUtils.onListenerSettingsOpened();
            } catch (Exception e) {
                Logger3.error("permission notification controler", "start system setting error!");
            }
            // Poll every second for the permission, giving up after two minutes
            handler.removeMessages(MSG_NOTIFICATION_LISTENER_ENABLED_CHECK);
            // Clearing both pending messages first lets a repeated call restart the poll and the
            // two-minute limit, instead of running two chains side by side.
            handler.removeMessages(MSG_NOTIFICATION_LISTENER_HELPER_DISABLED);
            handler.sendEmptyMessageDelayed(MSG_NOTIFICATION_LISTENER_ENABLED_CHECK, 1000L);
            handler.sendEmptyMessageDelayed(MSG_NOTIFICATION_LISTENER_HELPER_DISABLED, 120 * 1000L);

        }
    }

    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTIFICATION_LISTENER_ENABLED_CHECK:
                    if (NotificationListenerChecker.isNotificationListenerEnabled(AppContext2.getContext())) {
                        JunkDataRepository.setOrganizerEnabled(true);
                        markGranted(AppContext2.getContext());
                    } else {
                        // Each failed check posts only the next one, so a single check is pending
                        // at a time. The chain ends when access appears or when the limit message
                        // removes the pending check.
                        sendEmptyMessageDelayed(MSG_NOTIFICATION_LISTENER_ENABLED_CHECK, 1000L);
                    }
                    break;
                case MSG_NOTIFICATION_LISTENER_HELPER_DISABLED:
                    removeMessages(MSG_NOTIFICATION_LISTENER_ENABLED_CHECK);
                    break;
            }
        }
    };

    private static final int MSG_NOTIFICATION_LISTENER_ENABLED_CHECK = 100;
    private static final int MSG_NOTIFICATION_LISTENER_HELPER_DISABLED = 101;

    /**
     * Shared by the immediate path in requestAccess and by the poll, so both report a grant the
     * same way.
     */
    private static void markGranted(Context context) {
        NotificationUtils.onListenerPermissionGranted(context);
    }
}
