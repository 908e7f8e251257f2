/*
 * Hint dialog whose layout holds two Lottie animations, one for notifications and one for privacy.
 * Touches outside do not close it; its a8c view dismisses it, and the dialog's normal cancel path
 * still applies.
 */
package com.selrotor.booster;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.bridazo.test.view.LottieView;

public class NotificationHintDialog extends AlertDialog {

    public NotificationHintDialog(BoosterBaseActivity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ei);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.a8c).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        final LottieView lottieView = findViewById(R.id.adj);
        // post queues loading and playback on the view's message queue, so both run after onCreate
        // has returned and the content view is set.
        lottieView.post(new Runnable() {
            @Override
            public void run() {
                lottieView.setLottiePath("lottie/notification_lottie_anim.json");
                lottieView.play();
            }
        });

        final LottieView lottieView2 = findViewById(R.id.adk);
        lottieView2.post(new Runnable() {
            @Override
            public void run() {
                lottieView2.setLottiePath("lottie/privacy_lottie_anim.json");
                lottieView2.play();
            }
        });
    }

}
