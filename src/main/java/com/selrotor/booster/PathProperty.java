/*
 * Animator property that maps a float fraction to a point along a path and forwards that point to
 * another PointF property. This lets an ObjectAnimator move an object along the path. get returns
 * the last fraction set, and the position array and point are reused on every set.
 */
package com.selrotor.booster;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.Property;

class PathProperty<T> extends Property<T, Float> {
    private final Property<T, PointF> targetProperty;
    private final PathMeasure pathMeasure;
    private final float pathLength;
    private final float[] position = new float[2];
    private final PointF point = new PointF();

    private float currentValue;

    PathProperty(Property<T, PointF> targetProperty, Path path) {
        super(Float.class, targetProperty.getName());
        this.targetProperty = targetProperty;
        // forceClosed is false, so the path is measured as drawn, and the length is that of its
        // first contour.
        this.pathMeasure = new PathMeasure(path, false);
        this.pathLength = pathMeasure.getLength();
    }

    @Override
    public Float get(T object) {
        return currentValue;
    }

    @Override
    public void set(T object, Float value) {
        currentValue = value;
        // The distance is the fraction times the length, so 0.5 on a 200 px path samples the point
        // at 100 px. PathMeasure pins distances outside 0 to the length to the nearest end.
        pathMeasure.getPosTan(pathLength * value, position, null);
        point.x = position[0];
        point.y = position[1];
        // The same PointF instance is passed on every call, so the target must copy its values
        // rather than keep the reference.
        targetProperty.set(object, point);
    }
}
