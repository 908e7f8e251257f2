package com.selrotor.booster;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Finds the lock themes for the theme grids: the theme packages installed on the device, and the
 * catalogue of themes the remote config offers. Results come back on the main thread.
 */
public class AppLockThemeManager {

    private static final String THEME_PACKAGE_PREFIX = "com.oneapp.max.applock.theme.";

    public interface OnThemesLoadedListener {
        void onThemesLoaded(List<AppLockThemeItem> list);
    }

    private static boolean themePageLoaded;

    /**
     * The installed theme packages, newest install first.
     */
    public static void loadLocalThemes(final Context context, final OnThemesLoadedListener listener) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AppLockThemeItem> items = new ArrayList<>();
                for (PackageInfo info : findInstalledThemes(appContext)) {
                    AppLockThemeItem item = new AppLockThemeItem();
                    item.packageName = info.packageName;
                    item.installed = true;
                    // Later installs sort first.
                    item.position = (int) (info.firstInstallTime / 1000);
                    items.add(item);
                }
                deliver(listener, items);
            }
        }).start();
    }

    /**
     * The catalogue from the remote config ("Themes": package name and picture of each theme, in
     * display order), each marked installed or not.
     */
    public static void fetchThemesConfig(final Context context, final OnThemesLoadedListener listener) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<?> catalogue = RemoteConfig.getList("Application", "Modules", "AppLock", "Themes");
                List<AppLockThemeItem> items = new ArrayList<>();
                if (catalogue != null) {
                    for (int i = 0; i < catalogue.size(); i++) {
                        if (!(catalogue.get(i) instanceof Map)) {
                            continue;
                        }
                        Map<?, ?> entry = (Map<?, ?>) catalogue.get(i);
                        AppLockThemeItem item = new AppLockThemeItem();
                        item.packageName = String.valueOf(entry.get("PackageName"));
                        item.picPath = entry.get("Picture") == null ? null : String.valueOf(entry.get("Picture"));
                        item.position = catalogue.size() - i;
                        item.installed = AppLockThemeUtil.isThemePackageInstalled(item.packageName);
                        items.add(item);
                    }
                }
                deliver(listener, items);
            }
        }).start();
    }

    public static boolean isThemePageLoaded() {
        return themePageLoaded;
    }

    public static void setThemePageLoaded(boolean loaded) {
        themePageLoaded = loaded;
    }

    public static void openPlayStorePage(Context context, String packageName) {
        MarketResolver.openMarket(context, packageName);
    }

    /**
     * Called once the installed themes have been shown: records how many there are, as the
     * theme page's count of local themes.
     */
    public static void hideLauncherIcon() {
        AppLockThemeUtil.saveLocalThemeCount(findInstalledThemes(AppContext2.getContext()).size());
    }

    private static List<PackageInfo> findInstalledThemes(Context context) {
        List<PackageInfo> themes = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.startsWith(THEME_PACKAGE_PREFIX)) {
                themes.add(info);
            }
        }
        return themes;
    }

    private static void deliver(final OnThemesLoadedListener listener, final List<AppLockThemeItem> items) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onThemesLoaded(items);
            }
        });
    }
}
