/*
 * Shows a string as a long toast built from a custom layout, inflated from the application
 * context, whose text view receives the string.
 */
package com.selrotor.booster;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(String str) {
        View layoutView = LayoutInflater.from(AppContext2.getContext()).inflate(R.layout.fv, null);
        ((TextView) layoutView.findViewById(R.id.u0)).setText(str);
        // Toast needs a Looper on the calling thread, so callers must use such a thread.
        Toast toast = new Toast(AppContext2.getContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layoutView);
        toast.show();
    }
}
