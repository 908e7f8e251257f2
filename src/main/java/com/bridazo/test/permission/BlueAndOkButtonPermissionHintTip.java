package com.bridazo.test.permission;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A blue hint card in the middle of the screen with an OK button; the button reports the tip as
 * finished, and its owner then closes.
 */
public class BlueAndOkButtonPermissionHintTip extends HintTipView {

    public interface OnFinishedListener {
        void onFinished();
    }

    private OnFinishedListener onFinishedListener;

    public BlueAndOkButtonPermissionHintTip(Context context) {
        super(context, 0xFF2979FF, 0xFFFFFFFF, Gravity.CENTER);
        Button okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFinishedListener != null) {
                    onFinishedListener.onFinished();
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        params.topMargin = dp(12);
        card.addView(okButton, params);
    }

    public void setOnFinishedListener(OnFinishedListener listener) {
        onFinishedListener = listener;
    }
}
