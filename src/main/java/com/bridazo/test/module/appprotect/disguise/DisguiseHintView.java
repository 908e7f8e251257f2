package com.bridazo.test.module.appprotect.disguise;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrotor.booster.R;

/**
 * Promotion of the fake crash screen on the lock list: once shown it fades its hint in and tells
 * the listener when the hint starts and when it has finished, so the page can show its own
 * buttons next to it.
 */
public class DisguiseHintView extends FrameLayout {

    public interface HintListener {
        void onHintStart();

        void onHintEnd();
    }

    private HintListener hintListener;
    private boolean played;
    private final TextView hintText;

    public DisguiseHintView(Context context) {
        this(context, null);
    }

    public DisguiseHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintText = new TextView(context);
        hintText.setText(R.string.disguise_hint);
        hintText.setTextColor(Color.WHITE);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        hintText.setGravity(Gravity.CENTER);
        addView(hintText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * The hint plays once, as soon as a listener is set on the shown view.
     */
    public void setHintListener(HintListener listener) {
        hintListener = listener;
        if (!played && listener != null) {
            played = true;
            listener.onHintStart();
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(1000);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (hintListener != null) {
                        hintListener.onHintEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            hintText.startAnimation(fadeIn);
        }
    }
}
