/*
 * Alert dialog that guides the user to grant notification access. It inflates its own layout, sets
 * two vector backgrounds, a formatted instruction text and a label ending in a colon. One button
 * only closes the dialog; the other closes it and opens the system notification settings.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

public class NotificationGuideDialog extends AlertDialog {
    public NotificationGuideDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od);
        // VectorDrawableCompat lets vector drawables load on platform versions without native
        // vector support.
        findViewById(R.id.atu).setBackgroundDrawable(VectorDrawableCompat.create(
                getContext().getResources(), R.drawable.r9, null));
        findViewById(R.id.b9t).setBackgroundDrawable(VectorDrawableCompat.create(
                getContext().getResources(), R.drawable.a48, null));
        // The formatter receives the instruction string, "1" and two colors, and its built result
        // becomes the text.
        SpannableFormatter sp = new SpannableFormatter(getContext().getString(R.string.yz), "1");
        sp.setColors(ResourceUtils.getColorRes(R.color.cz), ResourceUtils.getColorRes(R.color.le));
        ((TextView) findViewById(R.id.a91)).setText(sp.build());
        // Appends a colon, so a label "Step" becomes "Step:".
        String finger = getContext().getResources().getString(R.string.ez) + ":";
        ((TextView) findViewById(R.id.b9m)).setText(finger);
        findViewById(R.id.tg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.bap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the dialog is gone before the settings screen opens.
                dismiss();
                NotificationUtils.openNotificationSettings(getContext());
            }
        });
    }
}
