/*
 * Wraps a Dialog that subclasses build in createDialog(): each show() builds a new one, applies
 * the stored cancelable flag, dismisses the previous one and keeps the new one.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.app.Dialog;

public abstract class BaseDialogWrapper {

    private Activity activity;
    private boolean cancelable;
    private Dialog dialog;

    public BaseDialogWrapper(Activity activity) {
        this.activity = activity;
    }

    public abstract Dialog createDialog();

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public boolean show() {
        Dialog dialog = createDialog();
        dialog.setCancelable(cancelable);
        return showDialog(dialog);
    }

    public Activity getActivity() {
        return activity;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    /**
     * Only dismiss() clears the field, so this stays true if the Dialog closes by any other route.
     */
    public boolean  isShowing() {
        return dialog != null;
    }

    private boolean showDialog(Dialog dialog) {
        // A finishing activity gets nothing shown and a false result.
        if (activity.isFinishing()) {
            return false;
        }
        dismiss();
        this.dialog  = dialog;

        this.dialog.show();
        return true;
    }
}
