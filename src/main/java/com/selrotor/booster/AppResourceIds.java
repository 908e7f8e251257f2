package com.selrotor.booster;

/**
 * App resources that library code looks up by role rather than by name.
 */
public final class AppResourceIds {

    private AppResourceIds() {
    }

    public static final class DrawableIds {
        /** The app icon, which the keep-alive notification needs. */
        public static final int ic_launcher = R.mipmap.r;

        private DrawableIds() {
        }
    }
}
