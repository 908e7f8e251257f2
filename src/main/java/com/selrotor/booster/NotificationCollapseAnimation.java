package com.selrotor.booster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * The frame clock of the organizer guide's demo, in which sample notifications fold one after the
 * other into the organizer's header: it counts frames from 0 to the last and reports each one.
 */
public class NotificationCollapseAnimation {

    /** Hears every frame of the demo and its end. */
    public interface AnimationCallback {
        void onFrame(int frame);

        void onComplete();
    }

    private final ValueAnimator animator;

    public NotificationCollapseAnimation(int lastFrame, long durationMillis, final AnimationCallback callback) {
        animator = ValueAnimator.ofInt(0, lastFrame);
        animator.setDuration(durationMillis);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                callback.onFrame((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled demo (the screen closed) does not go on to its closing steps.
                if (!cancelled) {
                    callback.onComplete();
                }
            }
        });
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }
}
