/*
 * Full-screen safe box promotion shown at app launch. It counts itself as shown, flashes a
 * call-to-action button and plays a Lottie animation one second after each resume. The flashing
 * button opens SafeBoxActivity and closes this screen, and a second view closes it with no
 * animation. onDestroy stops both animations and clears the view reference, so a delayed run still
 * queued does nothing.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.bridazo.test.view.FlashButton;
import android.support.v4.content.ContextCompat;

public class SafeBoxAnimationActivity extends BoosterBaseActivity {

    private FlashButton flashButton;
    private LottieAnimationView lottieView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_);
        // Drops the window background so only the layout draws behind the content.
        getWindow().setBackgroundDrawable(null);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.ni));

        // Raising the count here is what turns SafeBoxLauncher.isValid false after the first
        // showing.
        SafeBoxSettings.setLaunchCount(SafeBoxSettings.getLaunchCount() + 1);

        flashButton = (FlashButton) findViewById(R.id.un);
        flashButton.setRepeatCount(10);
        flashButton.startFlash();
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SINGLE_TOP | CLEAR_TOP reuse an existing SafeBoxActivity in the task rather than
                // stacking a new one.
                startActivity(new Intent(SafeBoxAnimationActivity.this, SafeBoxActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                EventLogger.logEvent("Content_Clicked", "Placement_Content", "AppLaunch_SafeBox");
                finish();
            }
        });

        findViewById(R.id.tn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Zero resource ids disable the exit animation.
                overridePendingTransition(0, 0);
            }
        });

        lottieView = (LottieAnimationView) findViewById(R.id.av9);
        lottieView.setImageAssetsFolder("lottie/images");

        EventLogger.logEvent("Content_Viewed", "Placement_Content", "AppLaunch_SafeBox");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The animation starts 1000 ms after every resume, so returning to the screen replays it.
        // The null check covers the case where onDestroy cleared lottieView before the post ran.
        lottieView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lottieView != null) {
                    lottieView.playAnimation();
                }
            }
        }, 1000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (flashButton != null) {
            flashButton.stopFlash();
        }
        if (lottieView != null) {
            lottieView.cancelAnimation();
            lottieView.removeCallbacks(null);
            lottieView = null;
        }
    }
}
