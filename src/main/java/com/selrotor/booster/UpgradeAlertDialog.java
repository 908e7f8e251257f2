package com.selrotor.booster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

/**
 * Tells a user of the old notification organizer, once, that it now keeps junk notifications and
 * private messages apart, and offers its settings, where the apps are sorted.
 */
public class UpgradeAlertDialog extends AlertDialog {

    public UpgradeAlertDialog(final Context context) {
        super(context);
        setTitle(context.getString(R.string.organizer_upgrade_title));
        setMessage(context.getString(R.string.organizer_upgrade_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.organizer_upgrade_open), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(context, NotificationSettingsActivity.class));
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.organizer_upgrade_close), (OnClickListener) null);
    }
}
