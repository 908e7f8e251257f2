package com.selrotor.booster;

/**
 * One installed app in the app lists: its package and label, the two notification-organizer flags
 * (private messages, junk notifications) and, for icon lists, the icon source and display name.
 */
public class AppEntry {
    public String packageName = "";
    public String label;
    public boolean isPrivate;
    public boolean isJunk;
    /** What the icon is loaded from: the package name of the app. */
    public String icon;
    public String name;
}
