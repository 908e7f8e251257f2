/*
 * Builds a selection-aware ColorStateList from an input ColorStateList, reading the input's
 * pressed, focused and hovered colors. On Lollipop and later it produces two entries with each
 * color's alpha doubled. On earlier versions it produces ten entries with unchanged colors, and
 * transparent for the plain selected and default states.
 */
package com.selrotor.booster;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.StateSet;

public class TintStateHelper {
    /**
     * Evaluated once when the class loads; it picks both the list layout and whether alpha is
     * boosted.
     */
    public static final boolean SDK_LEVEL_LOLLIPOP_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    private static final int[] STATE_PRESSED;
    private static final int[] STATE_HOVERED_FOCUSED;
    private static final int[] STATE_FOCUSED;
    private static final int[] STATE_HOVERED;
    private static final int[] SELECTED_PRESSED;
    private static final int[] SELECTED_HOVERED_FOCUSED;
    private static final int[] SELECTED_FOCUSED;
    private static final int[] SELECTED_HOVERED;
    private static final int[] SELECTED;

    static {
        // Each array serves twice: as a row of the built list and as the state queried on the
        // input list.
        STATE_PRESSED = new int[]{android.R.attr.state_pressed};
        STATE_HOVERED_FOCUSED = new int[]{android.R.attr.state_hovered, android.R.attr.state_focused};
        STATE_FOCUSED = new int[]{android.R.attr.state_focused};
        STATE_HOVERED = new int[]{android.R.attr.state_hovered};
        SELECTED_PRESSED = new int[]{android.R.attr.state_selected, android.R.attr.state_pressed};
        SELECTED_HOVERED_FOCUSED = new int[]{android.R.attr.state_selected, android.R.attr.state_hovered, android.R.attr.state_focused};
        SELECTED_FOCUSED = new int[]{android.R.attr.state_selected, android.R.attr.state_focused};
        SELECTED_HOVERED = new int[]{android.R.attr.state_selected, android.R.attr.state_hovered};
        SELECTED = new int[]{android.R.attr.state_selected};
    }

    public static ColorStateList createColorStateList(ColorStateList color) {
        return SDK_LEVEL_LOLLIPOP_OR_LATER ? createLollipopColorStateList(color) : createPreLollipopColorStateList(color);
    }

    /**
     * SELECTED gets the input's selected-and-pressed color and every other state gets the pressed
     * color. SELECTED has to come before StateSet.NOTHING because the empty set matches any state
     * and the first match wins.
     */
    private static ColorStateList createLollipopColorStateList(ColorStateList color) {
        final int[][] states = new int[][]{
                SELECTED,
                StateSet.NOTHING,
        };

        final int[] colors = new int[]{
                getStateColor(color, SELECTED_PRESSED),
                getStateColor(color, STATE_PRESSED)
        };
        return new ColorStateList(states, colors);
    }

    private static ColorStateList createPreLollipopColorStateList(ColorStateList color) {
        // Rows run from most to least specific because the first matching row wins; a view that is
        // both selected and pressed hits SELECTED_PRESSED before the plain SELECTED row.
        final int[][] states = new int[][]{
                SELECTED_PRESSED,
                SELECTED_HOVERED_FOCUSED,
                SELECTED_FOCUSED,
                SELECTED_HOVERED,
                SELECTED,
                STATE_PRESSED,
                STATE_HOVERED_FOCUSED,
                STATE_FOCUSED,
                STATE_HOVERED,
                StateSet.NOTHING,
        };

        // Colors line up with the states rows by index; plain selected and the empty state stay
        // transparent.
        final int[] colors = new int[]{
                getStateColor(color, SELECTED_PRESSED),
                getStateColor(color, SELECTED_HOVERED_FOCUSED),
                getStateColor(color, SELECTED_FOCUSED),
                getStateColor(color, SELECTED_HOVERED),
                Color.TRANSPARENT,

                getStateColor(color, STATE_PRESSED),
                getStateColor(color, STATE_HOVERED_FOCUSED),
                getStateColor(color, STATE_FOCUSED),
                getStateColor(color, STATE_HOVERED),
                Color.TRANSPARENT,
        };
        return new ColorStateList(states, colors);
    }

    private static int getStateColor(ColorStateList color, int[] state) {
        // A null input gives 0, and a state the input does not list falls back to its default
        // color.
        final int stateColor = color != null ? color.getColorForState(state, color.getDefaultColor()) : 0;
        return SDK_LEVEL_LOLLIPOP_OR_LATER ? boostAlpha(stateColor) : stateColor;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static int boostAlpha(int color) {
        // Alpha is doubled and capped at 255: 64 becomes 128, while 200 would give 400 and is
        // capped to 255.
        return Color.argb(Math.min(Color.alpha(color) * 2, 255), Color.red(color), Color.green(color), Color.blue(color));
    }
}
