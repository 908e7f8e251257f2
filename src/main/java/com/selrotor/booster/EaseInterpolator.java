package com.selrotor.booster;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

/**
 * Ease-in-out timing: starts slowly, is fastest halfway and settles slowly (the cubic Bezier
 * curve 0.42, 0, 0.58, 1).
 */
public class EaseInterpolator implements Interpolator {

    private final Interpolator curve = PathInterpolatorCompat.create(0.42f, 0f, 0.58f, 1f);

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
