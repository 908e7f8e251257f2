/*
 * Holds one feature entry without setters: a type code that the fragment compares, resource ids
 * for title, description and icon, and a badge count. A description id of 0 keeps the subtitle
 * hidden in AdvanceItem.
 */
package com.selrotor.booster;

public class AdvanceInfo {
    private int type;
    private int titleRes;
    private int descriptionRes;
    private int iconRes;
    private int badgeCount;

    public AdvanceInfo(int type, int titleRes, int descriptionRes, int iconRes, int badgeCount) {
        this.type = type;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.iconRes = iconRes;
        this.badgeCount = badgeCount;
    }

    public int getType() {
        return type;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getDescriptionRes() {
        return descriptionRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getBadgeCount() {
        return badgeCount;
    }
}
