/*
 * Alert dialog that asks for a permission. It shows a title and a message and, depending on mode,
 * a confirm button and a cancel view wired to an ActionListener. Modes 0 and 1 differ in the
 * confirm text, and mode 1 also flashes the button five times. Any other mode shows only the title
 * and message, with no handlers set. Back presses are ignored.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.view.FlashButton;

public class PermissionAlertDialog extends AlertDialog {
    /**
     * Set through setListener; the confirm and cancel handlers call it when tapped.
     */
    private ActionListener listener;
    private int mode;
    private String message;
    private String title;

    interface ActionListener {
        void onCancel();

        void onConfirm();
    }

    /**
     * The values are only stored here and applied in onCreate, which runs when the dialog is first
     * shown.
     */
    PermissionAlertDialog(Context context, String title, String message, int mode) {
        super(context);
        this.title = title;
        this.message = message;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p1);
        ((TextView) findViewById(R.id.b9m)).setText(title);
        ((TextView) findViewById(R.id.db)).setText(message);
        switch (mode) {
            case 0:
                // Outside touches don't cancel the dialog, so the user has to choose through the
                // two buttons.
                setCanceledOnTouchOutside(false);
                findViewById(R.id.m9).setVisibility(View.VISIBLE);
                FlashButton flashButton = (FlashButton) findViewById(R.id.i9);
                flashButton.setText(getContext().getString(R.string.a0h));
                flashButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });
                findViewById(R.id.df).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCancel();
                    }
                });
                break;
            case 1:
                setCanceledOnTouchOutside(false);
                findViewById(R.id.m9).setVisibility(View.VISIBLE);
                FlashButton button = (FlashButton) findViewById(R.id.i9);
                button.setText(getContext().getString(R.string.a0y));
                // The flash repeats five times after startFlash, drawing attention to the confirm
                // button.
                button.setRepeatCount(5);
                button.startFlash();
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onConfirm();
                    }
                });
                findViewById(R.id.df).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCancel();
                    }
                });
                break;
            default:
                break;
        }
    }

    void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Empty override: the back key neither cancels nor dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
    }
}
