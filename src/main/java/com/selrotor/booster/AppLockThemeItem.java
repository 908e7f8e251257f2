package com.selrotor.booster;

/**
 * One lock theme in the theme grids: its package, its preview picture and where it sorts.
 */
public class AppLockThemeItem {
    public String packageName;
    /** Preview picture, a URL for themes from the catalogue. */
    public String picPath;
    /** Catalogue order; higher sorts first. */
    public int position;
    public boolean installed;
    /** The theme in use. */
    public boolean selected;
    /** Checked for deletion in the edit mode of the installed grid. */
    public boolean pending;
}
