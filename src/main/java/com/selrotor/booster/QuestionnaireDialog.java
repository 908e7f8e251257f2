/*
 * Shows an AlertDialog with a custom layout. OK tracks an event, calls the listener and dismisses
 * the dialog; cancel only dismisses it. Touches outside the dialog do not close it.
 */
package com.selrotor.booster;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class QuestionnaireDialog extends AlertDialog {

    private TextView okButton;
    private TextView cancelButton;
    private OnOkListener listener;

    public QuestionnaireDialog(Context context) {
        super(context);
    }

    public void setListener(OnOkListener l) {
        this.listener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pj);

        okButton = findViewById(R.id.a88);
        cancelButton = findViewById(R.id.aj9);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track("QuestionnaireAlert_Clicked_OK");
                // The listener is called without a null check, so setListener must be called
                // before the user can press OK.
                listener.onOk();
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setCanceledOnTouchOutside(false);
    }

    public interface OnOkListener {
        void onOk();
    }

}
