package com.selrotor.booster;

import android.content.Context;

/**
 * Static shortcuts to InterProcessPreferences for the game-center code. Without a file name the
 * app's default preferences (package name + "_preferences") are used, which go through the
 * preference provider and so read the same in every process.
 */
public class PrefsHelper {

    public static InterProcessPreferences getInstance(String fileName) {
        return InterProcessPreferences.create(AppContextHolder.getContext(), fileName);
    }

    public static void putInt(Context context, String key, int value) {
        defaults(context).putInt(key, value);
    }

    public static int getInt(Context context, String key, int defValue) {
        return defaults(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String fileName, String key, int value) {
        InterProcessPreferences.create(context, fileName).putInt(key, value);
    }

    public static int getInt(Context context, String fileName, String key, int defValue) {
        return InterProcessPreferences.create(context, fileName).getInt(key, defValue);
    }

    public static String getString(Context context, String key) {
        return defaults(context).getString(key, null);
    }

    private static InterProcessPreferences defaults(Context context) {
        return InterProcessPreferences.create(context, context.getPackageName() + "_preferences");
    }
}
