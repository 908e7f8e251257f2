package com.selrotor.booster;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Keeps the organizer's ongoing notification (what it holds: junk notifications, private
 * messages, or both) in step with the organizer's data, from the :work process where the
 * organizer files the notifications.
 */
public class NotificationCenterManager {

    private static NotificationCenterManager instance;

    private final NotificationHelper helper = new NotificationHelper();

    /** Safe to call again; only the first call starts watching. */
    public static synchronized void initialize() {
        if (instance == null) {
            instance = new NotificationCenterManager();
        }
    }

    private NotificationCenterManager() {
        Context context = AppContext2.getContext();
        ContentObserver observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                helper.updateNotification();
            }
        };
        context.getContentResolver().registerContentObserver(JunkDataRepository.getContentUri(context), true, observer);
        context.getContentResolver().registerContentObserver(JunkDataRepository.getPrivateMessageUri(context), true, observer);
        context.getContentResolver().registerContentObserver(JunkDataRepository.getNotificationUri(context), true, observer);
        helper.updateNotification();
    }
}
