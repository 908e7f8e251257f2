package com.selrotor.booster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

import java.util.List;

/**
 * Offers the intruder selfie once the camera may be used: a photo of whoever enters a wrong
 * password on a locked app. The callback runs when the dialog closes, whatever the choice.
 */
public class IntruderAlertDialog extends AlertDialog {

    public IntruderAlertDialog(Context context, List<ApplicationInfo> apps, int lockedCount, final Runnable onClosed) {
        super(context);
        setTitle(R.string.intruder_alert_title);
        setMessage(context.getString(R.string.intruder_alert_text, lockedCount));
        setButton(BUTTON_POSITIVE, context.getString(R.string.intruder_alert_enable), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LockSettings.setIntruderSelfieEnabled(true);
                dialog.dismiss();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.qf), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onClosed != null) {
                    onClosed.run();
                }
            }
        });
    }
}
