/*
 * Builds a PropertyValuesHolder that moves a PointF property along a Path. From Lollipop it uses
 * the platform's path support. Below Lollipop it animates a PathProperty fraction from 0 to 1.
 */
package com.selrotor.booster;

import android.animation.PropertyValuesHolder;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;
import android.util.Property;

/**
 * 功能类，获取 Path 动画，提供兼容。
 */
public class PathAnimatorUtil {
    /**
     * 获取一个沿 path 移动的 PropertyValuesHolder，低版本通过 PathProperty 兼容。
     */
    public static PropertyValuesHolder createPropertyValuesHolder(Property<?, PointF> property, Path path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return PropertyValuesHolder.ofObject(property, null, path);
        }
        return PropertyValuesHolder.ofFloat(new PathProperty(property, path), 0, 1);
    }
}
