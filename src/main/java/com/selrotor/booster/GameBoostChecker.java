package com.selrotor.booster;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Tells games from other apps: a game is an app on the game boost list, or an app that declares
 * itself a game to the system (its category from Android 8, the game flag before). At the first
 * session it puts the installed games on the game boost list.
 */
public class GameBoostChecker {

    private GameBoostChecker() {
    }

    /**
     * For an app in front. The list is read through GameBoostProvider, so call it off the main
     * thread.
     */
    public static boolean isGame(String packageName) {
        return GameBoostProvider.getAllGameBoostInfo()[1].containsKey(packageName) || isGameApp(packageName);
    }

    /**
     * For a newly installed app, which cannot be on the list yet: what the app declares.
     */
    @SuppressWarnings("deprecation")
    public static boolean isGameApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        ApplicationInfo info;
        try {
            info = AppContext2.getContext().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && info.category == ApplicationInfo.CATEGORY_GAME) {
            return true;
        }
        return (info.flags & ApplicationInfo.FLAG_IS_GAME) != 0;
    }

    /**
     * The first session fills the list with the games already installed, so the Game Booster
     * screen is not empty; later sessions leave the user's list as it is.
     */
    public static void onSessionStart() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!GameBoostProvider.isFirstInit()) {
                    return;
                }
                ArrayList<String> games = new ArrayList<>();
                String ownPackage = AppContext2.getContext().getPackageName();
                for (ApplicationInfo info : AppNameProvider.getInstance().getInstalledApps()) {
                    if (!ownPackage.equals(info.packageName) && isGameApp(info.packageName)) {
                        games.add(info.packageName);
                    }
                }
                GameBoostProvider.addGameBoostApps(games);
                GameBoostProvider.setFirstInit(false);
            }
        }, "GameBoostFirstInit").start();
    }
}
