package com.selrotor.booster;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;

/**
 * The "scan settings" choice of the security settings: how often SecurityScanReceiver scans in
 * the background (never, daily or weekly). A choice takes effect at once, by setting or clearing
 * the repeating alarm.
 */
public class ScanDialog extends BaseDialogWrapper {
    /** Days between background scans for each choice, in the order shown. */
    private static final int[] INTERVAL_DAYS = {0, 1, 7};

    public ScanDialog(Activity activity) {
        super(activity);
        setCancelable(true);
    }

    @Override
    public Dialog createDialog() {
        final Activity activity = getActivity();
        String[] choices = {
                activity.getString(R.string.security_scan_schedule_off),
                activity.getString(R.string.security_scan_schedule_daily),
                activity.getString(R.string.security_scan_schedule_weekly)};
        int checked = 0;
        int days = SecurityProvider.getScheduledScanDays(activity);
        for (int i = 0; i < INTERVAL_DAYS.length; i++) {
            if (INTERVAL_DAYS[i] == days) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.aco)
                .setSingleChoiceItems(choices, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SecurityProvider.setScheduledScanDays(activity, INTERVAL_DAYS[which]);
                        schedule(activity, INTERVAL_DAYS[which]);
                        dismiss();
                    }
                })
                .create();
    }

    /** Sets the repeating background scan, or cancels it for 0 days. */
    static void schedule(Context context, int days) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent scan = PendingIntent.getBroadcast(context, 0,
                new Intent(context, SecurityScanReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(scan);
        if (days > 0) {
            long interval = days * DateUtils.DAY_IN_MILLIS;
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, scan);
        }
    }
}
