/*
 * Reads a theme attribute's value, with references resolved, from a context's theme; getThemeColor
 * reads one fixed attribute through the application context.
 */
package com.selrotor.booster;

import android.content.Context;
import android.util.TypedValue;

public class ThemeUtils {
    public static int resolveThemeAttribute(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }
    public static int getThemeColor() {
        return resolveThemeAttribute(AppContext2.getContext(), R.attr.e5);
    }
}
