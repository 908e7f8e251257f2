package com.bridazo.test.module.appprotect.applockthemes.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bridazo.test.module.appprotect.view.PINKeyboardView;
import com.selrotor.booster.ThemeResourceCache;

import java.util.List;

/**
 * Number pad whose keys are the images of an installed lock theme, normal and pressed.
 */
public class PINKeyboardThemeView extends PINKeyboardView {

    public PINKeyboardThemeView(Context context) {
        super(context);
    }

    public PINKeyboardThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Digits 1 to 9 come as lists starting at 1; 0 is kept in the header icon and background,
     * delete in the warning icon and the icon drawable.
     */
    public void applyTheme(ThemeResourceCache theme) {
        List<Drawable> normal = theme.getIconDrawables();
        List<Drawable> pressed = theme.getCardDrawables();
        for (int digit = 1; digit <= 9; digit++) {
            setKeyImages(keys.get(digit), pick(normal, digit - 1), pick(pressed, digit - 1));
        }
        setKeyImages(keys.get(0), theme.getHeaderIcon(), theme.getHeaderBackground());
        setKeyImages(keys.get(10), theme.getWarningIcon(), theme.getIconDrawable());
    }

    /**
     * Back to the plain keys.
     */
    public void clear() {
        for (int i = 0; i <= 10; i++) {
            TextView key = keys.get(i);
            key.setBackgroundDrawable(null);
            key.setText(i == 10 ? "\u232B" : String.valueOf(i));
        }
    }

    private static Drawable pick(List<Drawable> drawables, int index) {
        return drawables != null && index < drawables.size() ? drawables.get(index) : null;
    }

    private static void setKeyImages(TextView key, Drawable normal, Drawable pressed) {
        if (normal == null) {
            return;
        }
        StateListDrawable images = new StateListDrawable();
        if (pressed != null) {
            images.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        images.addState(new int[]{}, normal);
        key.setBackgroundDrawable(images);
        // The theme image carries the digit.
        key.setText("");
    }
}
