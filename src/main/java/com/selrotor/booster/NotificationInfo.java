/*
 * Plain holder for one posted notification's fields. Two instances are equal when their
 * notificationId values match, whatever the other fields hold. The three-argument constructor
 * fills only tag, postTime and notification.
 */
package com.selrotor.booster;

import android.app.Notification;
import android.app.PendingIntent;

public class NotificationInfo {

    public int flags;
    /**
     * The only field compared by equals; both constructors leave it at 0.
     */
    public long notificationId;
    public String packageName;
    public String tag;
    public long postTime;
    public String title;
    public String text;
    public String ticker;
    public PendingIntent contentIntent;
    public Notification notification;

    public NotificationInfo() {
    }

    public NotificationInfo(String tag, long postTime, Notification notification) {
        this.tag = tag;
        this.notification = notification;
        this.postTime = postTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof NotificationInfo) {
            return notificationId == ((NotificationInfo)obj).notificationId;
        }
        return false;
    }
}
