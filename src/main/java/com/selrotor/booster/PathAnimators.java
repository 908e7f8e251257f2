/*
 * Builds an animator that moves a PointF property along a path, using the platform path animator
 * on API 21 and later.
 */
package com.selrotor.booster;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;
import android.util.Property;

public class PathAnimators {

    public static <T> ObjectAnimator createPathAnimator(T target, Property<T, PointF> propertyEndPoint, Path path) {
        if (Build.VERSION.SDK_INT >= 21) {
            return ObjectAnimator.ofObject(target, propertyEndPoint, null, path);
        }
        // Older releases animate a 0 to 1 fraction through PathProperty instead.
        PathProperty<T> property = new PathProperty<>(propertyEndPoint, path);
        return ObjectAnimator.ofFloat(target, property, 0f, 1f);
    }
}
