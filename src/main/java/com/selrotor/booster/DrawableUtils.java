package com.selrotor.booster;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Backgrounds built in code.
 */
public class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * A rounded rectangle in the colour. With pressedEffect it turns a shade darker while pressed,
     * so it can serve as a button background.
     */
    public static Drawable createRoundRectDrawable(int color, float cornerRadius, boolean pressedEffect) {
        GradientDrawable normal = roundRect(color, cornerRadius);
        if (!pressedEffect) {
            return normal;
        }
        // 20% darker on each channel, alpha kept.
        int pressedColor = Color.argb(Color.alpha(color), Color.red(color) * 4 / 5,
                Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, roundRect(pressedColor, cornerRadius));
        states.addState(new int[0], normal);
        return states;
    }

    private static GradientDrawable roundRect(int color, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }
}
