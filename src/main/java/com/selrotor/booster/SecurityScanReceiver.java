/*
 * Runs a background security scan when this receiver fires and posts a notification with the
 * result. The scan runs on a new thread and is skipped while SessionStats reports an active
 * session. EngineManager gets its config before startScan and reports back through a callback that
 * acts only in onFinished. That hook reads the enabled threat types from remote config, counts the
 * threats that qualify, and posts a notification whose button and body open HomeActivity with scan
 * extras.
 */
package com.selrotor.booster;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.tormerio.device.clean.security.HSSecurityInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SecurityScanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // onReceive runs on the main thread and should return quickly, so the scan setup runs on
        // its own thread and the receiver does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!SessionStats.isSessionActive()) {
                    // The config is set before startScan so that this scan uses it.
                    EngineManager.getInstance().setScanConfig(ScanConfigFactory.getScanConfig());
                    EngineManager.getInstance().startScan(new EngineManager.ScanCallback() {
                        // Only onFinished acts; errors, progress and per-threat results do nothing
                        // here.
                        @Override
                        public void onError(int status, String desc) {

                        }
                        @Override
                        public void onProgress(int progress) {

                        }
                        @Override
                        public void onResult(int progress, HSSecurityInfo threat) {

                        }
                        @Override
                        public void onFinished(List<HSSecurityInfo> result) {
                            List<String> typeSettings = new ArrayList<>();
                            // Each entry of the Security VirusType config map pairs a type name
                            // with a switch. Each value is cast to Boolean, and only the types
                            // switched on are kept. With {"Trojan": true, "Adware": false},
                            // typeSettings becomes ["Trojan"].
                            for (Map.Entry<String, ?> entry : RemoteConfig.getMap("Application", "Modules", "Security", "VirusType").entrySet()) {
                                if ((Boolean) entry.getValue()) {
                                    typeSettings.add(entry.getKey());
                                }
                            }
                            int threatCount = 0;
                            for (HSSecurityInfo threat : result) {
                                // Suppose there are three results: one with danger level 0, one of
                                // type "trojan" and one of type "Adware". With the huge virus
                                // engine off and the list above, only "trojan" matches ignoring
                                // case, so threatCount is 1.
                                if (isActiveThreat(threat, typeSettings)) {
                                    threatCount++;
                                }
                            }
                            showScanNotification(threatCount);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * A danger level of 0 never counts. Any other threat counts if getHugeVirusEngine is true, or
     * if getThreatType() matches a configured type ignoring case. With an empty type list, only the engine
     * check can return true.
     */
    private boolean isActiveThreat(HSSecurityInfo threat, List<String> typeSettings) {
        if (threat.getDangerLevel() == 0) {
            return false;
        }
        if (SecurityProvider.getHugeVirusEngine(AppContext2.getContext())) {
            return true;
        }
        for (String s : typeSettings) {
            if (threat.getThreatType().equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    private void showScanNotification(int threatCount) {
        Intent intent = new Intent(AppContext2.getContext(), HomeActivity.class)
                .putExtra("START_SCAN_WITHOUT_SHOW_MAIN", true)
                .putExtra("INTENT_EXTRA_IS_FROM_SECURITY_SCHEDULED_SCAN_NOTIFICATION", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT keeps one pending intent for request code 0 and refreshes its
        // extras; the same intent serves the button and the whole notification.
        PendingIntent pi = PendingIntent.getActivity(AppContext2.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews views = new RemoteViews(AppContext2.getContext().getPackageName(), R.layout.oa);
        int screenNotificationIconRes;
        // Zero threats uses one set of icon and strings; any positive count uses the other set,
        // where a04 is formatted with the count.
        if (threatCount == 0) {
            screenNotificationIconRes = R.drawable.a9g;
            views.setImageViewBitmap(R.id.d4, ResourceUtils.vectorResToBitmap2(AppContext2.getContext(), R.drawable.a1_));
            views.setTextViewText(R.id.d5, AppContext2.getContext().getString(R.string.a07));
            views.setTextViewText(R.id.d3, AppContext2.getContext().getString(R.string.a06));
            views.setTextViewText(R.id.ajf, AppContext2.getContext().getString(R.string.a03));
        } else {
            screenNotificationIconRes = R.drawable.a9e;
            views.setImageViewBitmap(R.id.d4, ResourceUtils.vectorResToBitmap2(AppContext2.getContext(), R.drawable.a19));
            views.setTextViewText(R.id.d5, AppContext2.getContext().getString(R.string.a05));
            views.setTextViewText(R.id.d3, AppContext2.getContext().getString(R.string.a04, threatCount));
            views.setTextViewText(R.id.ajf, AppContext2.getContext().getString(R.string.a02));
        }
        views.setOnClickPendingIntent(R.id.ajf, pi);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext2.getContext())
                .setChannelId(AppContext2.getContext().getPackageName())
                .setSmallIcon(screenNotificationIconRes)
                .setContent(views)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setWhen(0L);
        final Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) AppContext2.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String notificationChannelName = AppContext2.getContext().getString(R.string.app_name);
        // On API 26 and later, a notification's channel must exist when it is posted. The channel
        // is therefore created with the same ID the builder uses, the package name. Creating it
        // again on later runs reuses the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(AppContext2.getContext().getPackageName(), notificationChannelName,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(0xffff0000);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        final int NOTIFICATION_ID__SCHEDULED_SCAN = 803006;
        // A fixed ID is cancelled and then posted again, so each scan's result replaces the
        // previous one instead of adding another.
        notificationManager.cancel(NOTIFICATION_ID__SCHEDULED_SCAN);
        notificationManager.notify(NOTIFICATION_ID__SCHEDULED_SCAN, notification);
        EventTracker.logEvent("NotiSystem_Send", "Type", "ScheduledScan");
    }
}
