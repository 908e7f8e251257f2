/*
 * Fluent contract for assembling a dialog: each setter returns a builder so calls can be chained,
 * and create() ends the chain by returning a DialogHandle.
 */
package com.selrotor.booster;

import android.content.DialogInterface;

public interface DialogBuilder {
    DialogBuilder setTitleRes(int resId);
    DialogBuilder setMessage(String message);
    DialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener);
    DialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener);
    DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener);
    DialogHandle create();
}
