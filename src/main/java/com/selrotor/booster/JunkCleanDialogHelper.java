/*
 * Guides the user to turn on the accessibility service through one shared helper. It shows a
 * permission alert dialog. On confirm, it opens accessibility settings, shows a hint tip and
 * starts polling on the main thread. The polling handler checks every two seconds. Once access is
 * found, it records that it was ever granted, logs the source tag, hides the tip, runs the
 * caller's callback and dismisses the dialog. An end message posted sixty seconds after polling
 * starts cancels any pending check. The dialog field and source tag are shared by showAlert, the
 * dialog listeners and the handler.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class JunkCleanDialogHelper {
    /**
     * Message code for one accessibility check; its obj carries the Runnable to run once access is
     * granted.
     */
    private static final int MESSAGE_CHECK_ACCESSIBILITY = 300;
    /**
     * Message code that removes the pending check; showSettingsHint sends it 60000 ms after
     * polling starts, so polling ends after about a minute.
     */
    private static final int MESSAGE_CHECK_END = 301;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile JunkCleanDialogHelper instance;
    /**
     * The alert now shown, or null; replaced by showAlert and cleared by each dismiss path and by
     * the dismiss listener.
     */
    private PermissionAlertDialog dialog;
    private Handler handler;
    /**
     * Caller-supplied label logged with each accessibility event; reset to empty after a grant so
     * a later grant is not attributed to it.
     */
    private String sourceTag;

    // Polls until accessibility is enabled; polling is stopped by MESSAGE_CHECK_END.
    class AccessibilityCheckHandler extends Handler {

        AccessibilityCheckHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 300:
                    Runnable onGranted = (Runnable) msg.obj;
                    // Granted: store the flag that hasEverGrantedPermission reads, then end this
                    // round without scheduling another check.
                    if (PermissionHelper.isAccessibilityEnabled()) {
                        InterProcessPreferences.create(AppContextHolder.getAppContext(), "optimizer_permission").putBooleanInterProcess("PREF_KEY_HAS_EVER_GRANTED_PERMISSION", true);
                        if (!(JunkCleanDialogHelper.this.sourceTag == null || JunkCleanDialogHelper.this.sourceTag.length() <= 0)) {
                            EventLogger.logEvent("Accessibility_Enabled", "From", JunkCleanDialogHelper.this.sourceTag);
                        }
                        JunkCleanDialogHelper.this.sourceTag = "";
                        NotificationManagerHelper.getInstance().dismissHintTip();
                        // The callback runs before the dialog is dismissed; the dialog may already
                        // be null if autoDismiss closed it on confirm or the user cancelled.
                        onGranted.run();
                        if (JunkCleanDialogHelper.this.dialog != null) {
                            try {
                                JunkCleanDialogHelper.this.dialog.dismiss();
                                JunkCleanDialogHelper.this.dialog = null;
                                return;
                            } catch (IllegalArgumentException e) {
                                ThrowableExtension.printStackTrace(e);
                                return;
                            }
                        }
                        return;
                    }
                    // Not yet granted: send a new message with the same callback, because a
                    // handled Message is recycled by the looper. Checks thus run at 2 s, 4 s, 6 s
                    // and so on, until a grant or until the end message removes the pending one.
                    Message newMsg = Message.obtain();
                    newMsg.what = JunkCleanDialogHelper.MESSAGE_CHECK_ACCESSIBILITY;
                    newMsg.obj = onGranted;
                    sendMessageDelayed(newMsg, 2000);
                    break;
                case 301:
                    // Removing the pending check breaks the chain, since each check only schedules
                    // the next one while it runs.
                    removeMessages(JunkCleanDialogHelper.MESSAGE_CHECK_ACCESSIBILITY);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Connects the dialog's buttons to this helper, holding the arguments of the showAlert call
     * that built it.
     */
    class AlertActionListener implements PermissionAlertDialog.ActionListener {
        final Activity activity;
        final boolean autoDismiss;
        final Runnable cancelCallback;
        final String hint;
        final Runnable onGranted;

        AlertActionListener(Activity activity, Runnable onGranted, Runnable cancelCallback, boolean autoDismiss, String hint) {
            this.activity = activity;
            this.onGranted = onGranted;
            this.cancelCallback = cancelCallback;
            this.autoDismiss = autoDismiss;
            this.hint = hint;
        }

        @Override
        public void onConfirm() {
            EventLogger.logEvent("Accessibility_Alert_BtnEnable_Clicked", "From", JunkCleanDialogHelper.this.sourceTag);
            // Passes the shared sourceTag, which holds the value from the latest showAlert call.
            JunkCleanDialogHelper.this.showSettingsHint(this.activity, this.onGranted, this.hint, JunkCleanDialogHelper.this.sourceTag);
            // Without autoDismiss the dialog stays open behind settings until the check handler
            // dismisses it after a grant.
            if (this.autoDismiss) {
                try {
                    if (JunkCleanDialogHelper.this.dialog != null) {
                        JunkCleanDialogHelper.this.dialog.dismiss();
                        JunkCleanDialogHelper.this.dialog = null;
                    }
                } catch (IllegalArgumentException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        @Override
        public void onCancel() {
            // The cancel callback may be null; when present it runs before the dialog is closed.
            if (this.cancelCallback != null) {
                this.cancelCallback.run();
            }
            try {
                if (JunkCleanDialogHelper.this.dialog != null) {
                    JunkCleanDialogHelper.this.dialog.dismiss();
                    JunkCleanDialogHelper.this.dialog = null;
                }
            } catch (IllegalArgumentException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Clears the shared field however the dialog is closed, so showAlert never dismisses a dialog
     * that is already gone.
     */
    class DialogDismissListener implements DialogInterface.OnDismissListener {
        DialogDismissListener() {
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            JunkCleanDialogHelper.this.dialog = null;
        }
    }

    public static JunkCleanDialogHelper getInstance() {
        if (instance == null) {
            synchronized (JunkCleanDialogHelper.class) {
                if (instance == null) {
                    instance = new JunkCleanDialogHelper();
                }
            }
        }
        return instance;
    }

    private JunkCleanDialogHelper() {
        this.sourceTag = "";
        // The handler uses the main looper, so checks and dialog dismissal run on the UI thread
        // whatever thread calls showSettingsHint.
        this.handler = new AccessibilityCheckHandler(Looper.getMainLooper());
    }

    public boolean hasPermission() {
        return PermissionHelper.isAccessibilityEnabled();
    }

    public boolean hasEverGrantedPermission() {
        // Defaults to false until the check handler has once seen access granted.
        return InterProcessPreferences.create(AppContextHolder.getAppContext(), "optimizer_permission").getBooleanInterProcess("PREF_KEY_HAS_EVER_GRANTED_PERMISSION", false);
    }

    public void showAlert(BoosterBaseActivity activity, Runnable onGranted, Runnable cancelCallback, String title, String message, String hint, String from) {
        // Same as the full overload with autoDismiss false and mode 0.
        showAlert(activity, onGranted, cancelCallback, false, title, message, hint, from);
    }

    public void showAlert(BoosterBaseActivity activity, Runnable onGranted, Runnable cancelCallback, boolean autoDismiss, String title, String message, String hint, String from) {
        showAlert(activity, onGranted, cancelCallback, autoDismiss, title, message, hint, from, 0);
    }

    public void showAlert(Activity activity, Runnable onGranted, Runnable cancelCallback, boolean autoDismiss, String title, String message, String hint, String from, int mode) {
        this.sourceTag = from;
        // An open dialog is closed first. Its dismiss listener is detached beforehand so its
        // callback cannot clear the field the new dialog is about to take.
        if (this.dialog != null) {
            this.dialog.setOnDismissListener(null);
            this.dialog.dismiss();
            this.dialog = null;
        }
        this.dialog = new PermissionAlertDialog(activity, title, message, mode);
        this.dialog.setListener(new AlertActionListener(activity, onGranted, cancelCallback, autoDismiss, hint));
        this.dialog.setOnDismissListener(new DialogDismissListener());
        EventLogger.logEvent("Accessibility_Alert_Viewed", "From", this.sourceTag);
        // Only these two activity types show the dialog; for any other Activity it is built and
        // logged but not shown.
        if (activity instanceof BoosterBaseActivity) {
            ((BoosterBaseActivity) activity).showDialogSafely(this.dialog);
        } else if (activity instanceof BaseBoosterActivity) {
            ((BaseBoosterActivity) activity).showDialog(this.dialog);
        }
    }

    public void showSettingsHint(Context context, Runnable onGranted, String hint, String from) {
        this.sourceTag = from;
        LockSettings.addLockedPackage("com.android.settings");
        PermissionHelper.openAccessibilitySettings(context);
        // Clearing both codes restarts the cycle: an old end message would cut the new polling
        // short, and an old check would carry the previous callback.
        this.handler.removeMessages(MESSAGE_CHECK_ACCESSIBILITY);
        this.handler.removeMessages(MESSAGE_CHECK_END);
        Message msg = Message.obtain();
        msg.what = MESSAGE_CHECK_ACCESSIBILITY;
        msg.obj = onGranted;
        this.handler.sendMessageDelayed(msg, 2000);
        // First check after 2 s; the end message at 60 s bounds the whole polling run.
        this.handler.sendEmptyMessageDelayed(MESSAGE_CHECK_END, 60000);
        // NotificationManagerHelper either overlays this tip or, without overlay permission,
        // starts PermissionHintActivity with it.
        NotificationManagerHelper.getInstance().showHintTip(AppContextHolder.getAppContext(), hint, 1003);
    }
}
