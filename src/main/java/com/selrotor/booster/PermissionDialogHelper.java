/*
 * Shows the dialogs that send the user to the system usage access settings, and only while
 * PermissionHelper reports that access missing. A lazily built singleton offers two dialogs. The
 * first reminder lets back also finish the host activity. The repeat reminder ignores back and can
 * be closed by a separate view. Both flashing buttons end in launchPermissionRequest, which
 * prepares LockSettings, opens the settings screen and posts a hint tip with the given text.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.view.FlashButton;

public class PermissionDialogHelper {
    private static volatile PermissionDialogHelper instance;

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from building two instances. The volatile
     * field makes the finished object visible to other threads.
     */
    public static PermissionDialogHelper getInstance() {
        if (instance == null) {
            synchronized (PermissionDialogHelper.class) {
                if (instance == null) {
                    instance = new PermissionDialogHelper();
                }
            }
        }

        return instance;
    }

    private PermissionDialogHelper() {
    }

    public void showAccessibilityReminder(final BoosterBaseActivity activity, final Runnable onDismiss) {
        // When usage access is already granted, nothing is built or shown and onDismiss is not
        // run.
        if (PermissionHelper.isUsageAccessMissing()) {
            View view = View.inflate(AppContextHolder.getContext(), R.layout.gt, null);
            final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();

            FlashButton flashButton = (FlashButton) view.findViewById(R.id.yw);

            // The medium sans-serif family is requested by name only from Lollipop on; older
            // releases fall back to plain sans serif.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                flashButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            } else {
                flashButton.setTypeface(Typeface.SANS_SERIF);
            }
            // Dismisses first, then opens settings through showDefaultReminder, and only after
            // that runs onDismiss, so the callback runs once the settings launch is already
            // requested.
            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showDefaultReminder(activity);

                    if (onDismiss != null) {
                        onDismiss.run();
                    }
                }
            });

            flashButton.setRepeatCount(5);
            flashButton.startFlash();

            // The firmware check picks the title and body strings together, so the pair always
            // matches; the body is formatted with the app name.
            boolean isMSUPFirmware = LockSettings.isMSUPFirmware();

            ((TextView) view.findViewById(R.id.yx)).setText(activity.getResources().getString(isMSUPFirmware ? R.string.ng : R.string.nj));
            ((TextView) view.findViewById(R.id.yv)).setText(activity.getResources().getString(isMSUPFirmware ? R.string.nf : R.string.nh,
                                                                                               AppContextHolder.getContext().getResources().getString(R.string.app_name)));

            // Back finishes the host activity but returns false, so the dialog still gets its
            // default back handling as well.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        activity.finish();
                    }
                    return false;
                }
            });
            // Taps outside cannot close it, so it leaves only through the button or back.
            dialog.setCanceledOnTouchOutside(false);
            activity.showDialogSafely(dialog);
        }
    }

    /**
     * The hint text is a fixed resource formatted with the app name.
     */
    public void showDefaultReminder(Activity activity) {
        launchPermissionRequest(activity, AppContextHolder.getContext().getString(R.string.a12,
                                                                                   AppContextHolder.getContext().getString(R.string.app_name)));
    }

    /**
     * show Dialog about usage access
     */

    public void showRepeatReminder(final BoosterBaseActivity activity, final Runnable onDismiss, final String showRepeatReminderText) {
        if (PermissionHelper.isUsageAccessMissing()) {
            View view = View.inflate(AppContextHolder.getContext(), R.layout.hb, null);
            final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();

            FlashButton flashButton = (FlashButton) view.findViewById(R.id.z4);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                flashButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            } else {
                flashButton.setTypeface(Typeface.SANS_SERIF);
            }
            // Unlike the first reminder, onDismiss runs before settings are opened, and the hint
            // text comes from the caller.
            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    if (onDismiss != null) {
                        onDismiss.run();
                    }

                    launchPermissionRequest(activity, showRepeatReminderText);
                }
            });
            flashButton.setRepeatCount(5);
            flashButton.startFlash();

            ((TextView) view.findViewById(R.id.z5)).setText(activity.getResources().getString(R.string.nj));
            ((TextView) view.findViewById(R.id.z3)).setText(activity.getResources().getString(R.string.ni,
                                                                                              AppContextHolder.getContext().getResources().getString(R.string.app_name)));

            // This view only dismisses the dialog; neither onDismiss nor the settings launch runs.
            view.findViewById(R.id.df).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Back is consumed by returning true, so the dialog stays open and the host activity
            // is not finished.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            activity.showDialogSafely(dialog);
        }
    }

    public void launchPermissionRequest(Activity activity, String showRepeatReminderText) {
        // LockSettings is prepared with the settings package before the settings screen opens; the
        // hint tip is then posted under id 1001 with the caller's text.
        LockSettings.prepareUsageAccessLaunch("com.android.settings");
        PermissionHelper.openUsageAccessSettings(activity);
        NotificationManagerHelper.getInstance().showHintTip(AppContextHolder.getContext(),
                                                            showRepeatReminderText, 1001);
    }

}
