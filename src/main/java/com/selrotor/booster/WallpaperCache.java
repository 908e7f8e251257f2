package com.selrotor.booster;

import com.bridazo.test.module.smartlocker.wallpaper.WallpaperInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own wallpapers (the "mine" tab): the ones they cropped, newest first, kept as JSON in
 * the "optimizer_wallpaper" preferences, and the id of the one in use.
 */
public class WallpaperCache {
    private static final String PREFS_FILE = "optimizer_wallpaper";
    private static final String PREF_KEY_WALLPAPERS = "PREF_KEY_WALLPAPERS";
    private static final String PREF_KEY_CURRENT_WALLPAPER_ID = "PREF_KEY_CURRENT_WALLPAPER_ID";

    private WallpaperCache() {
    }

    /**
     * A fresh list each call, so callers may change it and save it back.
     */
    public static synchronized List<WallpaperInfo> getWallpapers() {
        String json = PrefsHelper.getInstance(PREFS_FILE).getString(PREF_KEY_WALLPAPERS, "");
        List<WallpaperInfo> wallpapers = null;
        try {
            wallpapers = new Gson().fromJson(json, new TypeToken<List<WallpaperInfo>>() {
            }.getType());
        } catch (JsonParseException e) {
            DebugLogger.d("WallpaperCache", "wallpaper list unreadable: " + e);
        }
        return wallpapers == null ? new ArrayList<WallpaperInfo>() : wallpapers;
    }

    public static synchronized void saveWallpapers(List<WallpaperInfo> wallpapers) {
        PrefsHelper.getInstance(PREFS_FILE).putString(PREF_KEY_WALLPAPERS, new Gson().toJson(wallpapers));
    }

    /**
     * Puts the wallpaper first, replacing the one with its id if kept already.
     */
    public static synchronized void cacheWallpaper(WallpaperInfo wallpaper) {
        List<WallpaperInfo> wallpapers = getWallpapers();
        wallpapers.remove(wallpaper);
        wallpapers.add(0, wallpaper);
        saveWallpapers(wallpapers);
    }

    /**
     * Replaces the kept wallpaper with this id where it stands; one not kept is not added.
     */
    public static synchronized void updateWallpaper(WallpaperInfo wallpaper) {
        List<WallpaperInfo> wallpapers = getWallpapers();
        int index = wallpapers.indexOf(wallpaper);
        if (index >= 0) {
            wallpapers.set(index, wallpaper);
            saveWallpapers(wallpapers);
        }
    }

    /**
     * "" when none of the user's wallpapers is in use.
     */
    public static String getCurrentWallpaperId() {
        return PrefsHelper.getInstance(PREFS_FILE).getString(PREF_KEY_CURRENT_WALLPAPER_ID, "");
    }

    public static void setCurrentWallpaperId(String id) {
        PrefsHelper.getInstance(PREFS_FILE).putString(PREF_KEY_CURRENT_WALLPAPER_ID, id);
    }
}
