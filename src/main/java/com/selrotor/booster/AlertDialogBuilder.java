/*
 * Wraps Android's AlertDialog.Builder behind the DialogBuilder interface. Each setter forwards to
 * the wrapped builder when it exists and returns this wrapper, so calls can be chained. create()
 * passes the builder to the nested AlertDialogHandle, which builds and displays the dialog at
 * once.
 */
package com.selrotor.booster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogBuilder extends AbstractDialogBuilder {
    private AlertDialog.Builder builder;

    public AlertDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    @Override
    public DialogBuilder setTitleRes(int resId) {
        if (builder != null) {
            builder.setTitle(resId);
        }
        return this;
    }

    @Override
    public DialogBuilder setMessage(String message) {
        if (builder != null) {
            builder.setMessage(message);
        }
        return this;
    }

    @Override
    public DialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        if (builder != null) {
            builder.setPositiveButton(resId, listener);
        }
        return this;
    }

    @Override
    public DialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        if (builder != null) {
            builder.setNegativeButton(resId, listener);
        }
        return this;
    }

    @Override
    public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (builder != null) {
            builder.setOnCancelListener(listener);
        }
        return this;
    }

    @Override
    public DialogHandle create() {
        // The dialog is already on screen when this returns, so callers do not need to call show()
        // on the handle.
        return new AlertDialogHandle(builder);
    }

    static class AlertDialogHandle implements DialogHandle {
        private AlertDialog dialog;

        public AlertDialogHandle(AlertDialog.Builder builder) {
            if (builder != null) {
                // AlertDialog.Builder.show() both creates the dialog and displays it, and the
                // handle keeps the result for later show and isShowing calls.
                dialog = builder.show();
            }
        }

        @Override
        public void show() {
            if (dialog != null) {
                dialog.show();
            }
        }

        @Override
        public boolean isShowing() {
            // With no dialog built this reports false instead of throwing.
            return dialog != null ? dialog.isShowing() : false;
        }
    }
}
