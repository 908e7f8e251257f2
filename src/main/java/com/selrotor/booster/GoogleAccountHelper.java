package com.selrotor.booster;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the app lock: the device's Google account (for password recovery), the dominant
 * colour of an app icon (the lock page takes the locked app's colour) and the installed apps worth
 * locking.
 */
public class GoogleAccountHelper {

    /** The most apps one recommendation names. */
    private static final int MAX_RECOMMEND_COUNT = 3;

    private static volatile List<String> recommendedPackages;

    /**
     * Looks the recommended apps up once in the background, so the security cards do not scan the
     * installed apps on the main thread.
     */
    public static void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                recommendedPackages = findRecommendedPackages();
            }
        }).start();
    }

    /**
     * The first Google account on the device, or null.
     */
    public static Account getGoogleAccount() {
        try {
            Account[] accounts = AccountManager.get(AppContext2.getContext()).getAccountsByType("com.google");
            return accounts.length > 0 ? accounts[0] : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The most frequent colour of the icon, ignoring transparent, near white and near black
     * pixels. 0 when the icon has none.
     */
    public static int extractDominantColor(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return 0;
        }
        Bitmap sample = Bitmap.createScaledBitmap(bitmap, 24, 24, false);
        Map<Integer, int[]> buckets = new HashMap<>();
        int bestKey = -1;
        int bestCount = 0;
        for (int x = 0; x < sample.getWidth(); x++) {
            for (int y = 0; y < sample.getHeight(); y++) {
                int pixel = sample.getPixel(x, y);
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                int max = Math.max(r, Math.max(g, b));
                int min = Math.min(r, Math.min(g, b));
                if (Color.alpha(pixel) < 128 || max < 30 || min > 225) {
                    continue;
                }
                // 4 bits per channel: close shades count as one colour.
                int key = (r >> 4) << 8 | (g >> 4) << 4 | (b >> 4);
                int[] sum = buckets.get(key);
                if (sum == null) {
                    sum = new int[4];
                    buckets.put(key, sum);
                }
                sum[0] += r;
                sum[1] += g;
                sum[2] += b;
                sum[3]++;
                if (sum[3] > bestCount) {
                    bestCount = sum[3];
                    bestKey = key;
                }
            }
        }
        if (bestKey < 0) {
            return 0;
        }
        int[] best = buckets.get(bestKey);
        return Color.rgb(best[0] / best[3], best[1] / best[3], best[2] / best[3]);
    }

    /**
     * The lock page keeps its built-in dark backdrop while no lock theme is applied.
     */
    public static boolean isDarkBackground() {
        return TextUtils.equals(AppLockThemeUtil.getThemePackageName(), AppContext2.getContext().getPackageName());
    }

    /**
     * Installed, not yet locked apps that hold private content: social, messaging, photo and video
     * apps, as their developers declare them.
     */
    public static List<String> getRecommendedPackages() {
        List<String> packages = recommendedPackages;
        if (packages == null) {
            packages = findRecommendedPackages();
            recommendedPackages = packages;
        }
        List<String> result = new ArrayList<>();
        for (String packageName : packages) {
            if (!LockSettings.isAppLocked(packageName)) {
                result.add(packageName);
            }
        }
        return result;
    }

    public static List<String> getList() {
        return getRecommendedPackages();
    }

    public static int getMaxCount() {
        return MAX_RECOMMEND_COUNT;
    }

    /**
     * The lock page of this build carries no express ad, so its placement stays off.
     */
    public static boolean useExpressAd() {
        return false;
    }

    private static List<String> findRecommendedPackages() {
        List<String> result = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return result;
        }
        PackageManager packageManager = AppContext2.getContext().getPackageManager();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            if (TextUtils.equals(info.packageName, AppContext2.getContext().getPackageName())
                    || packageManager.getLaunchIntentForPackage(info.packageName) == null) {
                continue;
            }
            switch (info.category) {
                case ApplicationInfo.CATEGORY_SOCIAL:
                case ApplicationInfo.CATEGORY_IMAGE:
                case ApplicationInfo.CATEGORY_VIDEO:
                    result.add(info.packageName);
                    break;
                default:
                    break;
            }
        }
        return result;
    }
}
