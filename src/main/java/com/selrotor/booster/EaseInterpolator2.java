package com.selrotor.booster;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

/**
 * Ease-out timing: starts at full speed and slows down towards the end (the cubic Bezier curve
 * 0, 0, 0.58, 1), so counters and expanding views settle gently on their final value.
 */
public class EaseInterpolator2 implements Interpolator {

    private final Interpolator curve = PathInterpolatorCompat.create(0f, 0f, 0.58f, 1f);

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
