/*
 * Shows a small alert with one of two tip messages, picked by the flag given at construction, and
 * closes itself when its button is tapped.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

public class StealDataTipDialog extends AlertDialog {
    private boolean isSafe;

    protected StealDataTipDialog(Context context, boolean isValue) {
        super(context);
        this.isSafe = isValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hf);
        TextView value = (TextView) findViewById(R.id.db);
        // The flag is fixed when the dialog is built, so each dialog shows one message. The detail
        // page passes true after a pending trust change and false from its menu.
        if (this.isSafe) {
            value.setText(R.string.aie);
        } else {
            value.setText(R.string.aif);
        }
        findViewById(R.id.da).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StealDataTipDialog.this.dismiss();
            }
        });
    }
}
