/*
 * Always reports a non-compact layout, so AdCardViewHolder inflates R.layout.km.
 */
package com.selrotor.booster;

public class CardLayoutConfig {
    public static boolean isCompactLayout() {
        return false;
    }
}
