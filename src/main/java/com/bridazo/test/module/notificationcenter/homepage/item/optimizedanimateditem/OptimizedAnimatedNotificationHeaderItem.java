package com.bridazo.test.module.notificationcenter.homepage.item.optimizedanimateditem;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The organizer's header in the guide's demo. It counts the sample notifications folded into it:
 * the progress frames of the collapse group become a count.
 */
public class OptimizedAnimatedNotificationHeaderItem extends TextView {

    /** Must match the collapse group's frames per sample. */
    private static final int FRAMES_PER_ITEM = 20;

    public OptimizedAnimatedNotificationHeaderItem(Context context) {
        this(context, null);
    }

    public OptimizedAnimatedNotificationHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        setProgress(0);
    }

    public void setProgress(int frame) {
        setText(String.valueOf(frame / FRAMES_PER_ITEM));
    }

    /** Scales the header about its centre, e.g. 1 to 1.25 when the demo starts. */
    public ObjectAnimator createScaleAnimator(float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", from, to),
                PropertyValuesHolder.ofFloat("scaleY", from, to));
        animator.setDuration(200);
        return animator;
    }
}
