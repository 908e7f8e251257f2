/*
 * A dialog with cancel and protect buttons. Both buttons log a click event with their choice and
 * then dismiss the dialog; protect first calls the listener if one was set. Passing hasMessage as
 * true replaces the description with an alternate string.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

public class PasswordAlertDialog extends AlertDialog {
    private boolean hasMessage;
    private OnProtectListener listener;

    public interface OnProtectListener {
        void onProtect();
    }

    public PasswordAlertDialog(Context context, boolean hasMessage) {
        super(context);
        this.hasMessage = hasMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gj);
        TextView desc = (TextView) findViewById(R.id.m0);
        // When hasMessage is false, the description keeps whatever text the layout defines.
        if (hasMessage) {
            desc.setText(getContext().getString(R.string.nc));
        }

        findViewById(R.id.lo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("SafeBrowsing_SetPasswordAlert_Clicked", "Clicked", "cancel");
                dismiss();
            }
        });

        findViewById(R.id.ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional and is read at click time, so it can be set any time
                // before the user taps protect.
                if (listener != null) {
                    listener.onProtect();
                }
                EventLogger.logEvent("SafeBrowsing_SetPasswordAlert_Clicked", "Clicked", "protect");
                dismiss();
            }
        });

        // Logged each time onCreate runs, after both buttons are wired.
        EventLogger.logEvent("SafeBrowsing_SetPasswordAlert_Viewed");
    }

    public void setListener(OnProtectListener listener) {
        this.listener = listener;
    }
}
