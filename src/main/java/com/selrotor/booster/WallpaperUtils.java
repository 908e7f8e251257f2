package com.selrotor.booster;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.bridazo.test.module.smartlocker.wallpaper.WallpaperInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The wallpapers on offer and their files. The offer is the remote config's list under
 * Application/Wallpaper/Wallpapers, with how many ads unlock a hot and a normal wallpaper (none
 * unless configured). Images are kept in the app's files, one per wallpaper id, and can be saved
 * to the gallery.
 */
public class WallpaperUtils {

    private WallpaperUtils() {
    }

    public static int getHotWallpaperAdsCount() {
        return RemoteConfig.optInt(0, "Application", "Wallpaper", "HotWallpaperAdsCount");
    }

    public static int getNormalWallpaperAdsCount() {
        return RemoteConfig.optInt(0, "Application", "Wallpaper", "NormalWallpaperAdsCount");
    }

    /**
     * The wallpapers on offer, hot or not as asked. One already kept (see WallpaperCache) comes
     * with its unlock progress; one whose image is saved loads from the file.
     */
    @SuppressWarnings("unchecked")
    public static List<WallpaperInfo> getOnlineWallpapers(boolean hot) {
        List<WallpaperInfo> mine = WallpaperCache.getWallpapers();
        List<WallpaperInfo> wallpapers = new ArrayList<>();
        for (Object item : RemoteConfig.getList("Application", "Wallpaper", "Wallpapers")) {
            if (!(item instanceof Map)) {
                continue;
            }
            Map<String, Object> entry = (Map<String, Object>) item;
            if (Boolean.TRUE.equals(entry.get("Hot")) != hot || entry.get("Id") == null) {
                continue;
            }
            WallpaperInfo info = new WallpaperInfo();
            info.id = String.valueOf(entry.get("Id"));
            info.imageUrl = (String) entry.get("ImageUrl");
            info.thumbnailUrl = (String) entry.get("ThumbnailUrl");
            info.isHot = hot;
            info.popularity = entry.get("Popularity") instanceof Number ? ((Number) entry.get("Popularity")).intValue() : 0;
            int kept = mine.indexOf(info);
            if (kept >= 0) {
                info.isUnlocked = mine.get(kept).isUnlocked;
                info.watchedAdsCount = mine.get(kept).watchedAdsCount;
            }
            info.isCached = getWallpaperFile(info.id).isFile();
            wallpapers.add(info);
        }
        return wallpapers;
    }

    public static File getWallpaperFile(String id) {
        return new File(new File(AppContext2.getContext().getFilesDir(), "wallpapers"), id + ".jpg");
    }

    /**
     * A null bitmap (a download that failed) saves nothing.
     */
    public static void saveWallpaperToCache(Bitmap bitmap, String id) {
        if (bitmap == null) {
            return;
        }
        File file = getWallpaperFile(id);
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            DebugLogger.d("WallpaperUtils", "wallpaper not cached: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void deleteWallpaper(String id) {
        getWallpaperFile(id).delete();
    }

    /**
     * false for a null bitmap or when the gallery refuses the image.
     */
    @SuppressWarnings("deprecation")
    public static boolean saveToGallery(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        String title = "Wallpaper_" + System.currentTimeMillis();
        return MediaStore.Images.Media.insertImage(AppContext2.getContext().getContentResolver(), bitmap, title, title) != null;
    }
}
