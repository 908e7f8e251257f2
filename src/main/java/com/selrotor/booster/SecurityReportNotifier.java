/*
 * Builds and posts the notification for the accumulated packages. It uses a custom RemoteViews
 * layout with a headline count and up to three app icons, and a tap opens SecurityReportActivity
 * with the package list. Dismissing the notification broadcasts the action on which
 * SecurityReportTracker clears its list. Any exception while building or posting is printed, and
 * no notification is posted.
 */
package com.selrotor.booster;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

public class SecurityReportNotifier {
    private static final String TAG = SecurityReportNotifier.class.getName();

    /**
     * Four icon slots in the layout: the first three receive app icons, and the fourth is only
     * made visible.
     */
    private static final int[] appIconIds = new int[] {
            R.id.ayz,
            R.id.az0,
            R.id.az1,
            R.id.az2
    };

    public static void showSafeAppNotification(List<CharSequence> packageList) {
        try {
            Notification notification = buildNotification(packageList, buildRemoteViews(packageList));
            if (notification != null) {
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                NotificationManager notificationManager = (NotificationManager) AppContext2.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // A fixed ID means each call replaces the previous notification with one covering
                // the whole current list, rather than adding another.
                final int NOTIFICATION_ID_INSTALL_CHECK_SAFE_APP = 17081;
                notificationManager.notify(NOTIFICATION_ID_INSTALL_CHECK_SAFE_APP, notification);
                EventTracker.logEvent("NotiSystem_Send", "Type", "Install_SafeApp");
            }
        } catch (java.lang.Exception exception) {
            exception.printStackTrace();
        }
    }

    private static Notification buildNotification(List<CharSequence> packageList, RemoteViews views) {
        Intent intent = new Intent(AppContext2.getContext(), SecurityReportActivity.class);
        // The list is copied into the extra that SecurityReportActivity reads to build its rows.
        intent.putCharSequenceArrayListExtra("EXTRA_KEY_APP_LIST", new ArrayList<CharSequence>(packageList));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with this request code, so a tap
        // carries the list from the latest call.
        PendingIntent pi = PendingIntent.getActivity(AppContext2.getContext(), 606, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext2.getContext())
                .setChannelId(AppContext2.getContext().getPackageName());
        builder.setSmallIcon(R.drawable.a9d);
        builder.setContent(views);
        builder.setWhen(0L);
        builder.setAutoCancel(true);
        {
            // Swiping the notification away sends the cancel action, which empties
            // SecurityReportTracker's list; SecurityReportActivity sends the same action when it
            // opens.
            Intent deleteIntent = new Intent("ACTION_CANCEL_SECURITY_REPORT_NOTIFICATION");
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(AppContext2.getContext(),
                    202, deleteIntent, 1);
            builder.setDeleteIntent(deletePendingIntent);
        }
        builder.setContentIntent(pi);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                builder.setPriority(2);
            } catch (java.lang.Exception exception) {
                exception.printStackTrace();
                Logger3.log(TAG, "builder.setPriority(NotificationCompat.PRIORITY_MAX) EXCEPTION");
            }
        }
        return builder.build();
    }

    private static RemoteViews buildRemoteViews(List<CharSequence> packageList){
        RemoteViews views = new RemoteViews(AppContext2.getContext().getPackageName(), R.layout.pq);

        views.setImageViewBitmap(R.id.az3, ResourceUtils.drawableToBitmap2(ContextCompat.getDrawable(
                AppContext2.getContext(), R.mipmap.r)));
        // The headline joins two plural strings, each chosen and formatted with the list size; for
        // five packages, both use quantity 5.
        views.setTextViewText(R.id.ayr,
                AppContext2.getContext().getResources().getQuantityString(R.plurals.a3, packageList.size(), packageList.size())
                        + AppContext2.getContext().getResources().getQuantityString(R.plurals.a2, packageList.size(), packageList.size()));
        views.setTextViewText(R.id.ayy, AppContext2.getContext().getString(R.string.a96));

        // The fourth slot only appears when more than three apps are listed
        if (packageList.size() > 3) {
            views.setViewVisibility(appIconIds[3], View.VISIBLE);
        }

        // Fills at most the first three slots: two packages show slots 0 and 1, while five
        // packages show slots 0 to 2 with icons plus slot 3 from the check above.
        for (int i = 0; i < 3 && i < packageList.size(); i++) {
            views.setViewVisibility(appIconIds[i], View.VISIBLE);
            views.setImageViewBitmap(appIconIds[i], ResourceUtils.drawableToBitmap(AppIconLoader2.loadAppIcon(
                    (String) (packageList.get(i)))));
        }
        return views;
    }
}
