package com.selrotor.booster;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import java.util.Collections;

/**
 * Home screen shortcuts to the app's own screens. From Android 8 they go through ShortcutManager,
 * one pinned shortcut per target screen (its id is the target class); before that through the
 * launcher's install and uninstall broadcasts, where the app cannot see what is on the home screen
 * and keeps note of the shortcuts it asked for.
 */
public class ShortcutUtils {

    private ShortcutUtils() {
    }

    private static final String PREFS_FILE = "optimizer_shortcuts";

    /**
     * Whether a shortcut to intent's screen is pinned; before Android 8, whether one was asked for
     * and not removed since. The title is the launcher's, the id stays the same.
     */
    public static boolean hasShortcut(Context context, String title, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return PrefsHelper.getInstance(PREFS_FILE).getBoolean(shortcutId(intent), false);
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return false;
        }
        String id = shortcutId(intent);
        for (ShortcutInfo info : manager.getPinnedShortcuts()) {
            if (TextUtils.equals(id, info.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes an older shortcut off the home screen so addShortcut can put one with a new icon in its
     * place. From Android 8 an app cannot unpin its shortcut; addShortcut updates it there instead.
     */
    public static void removeShortcut(Intent intent, String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }
        Intent uninstall = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        uninstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        uninstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent(intent));
        AppContext2.getContext().sendBroadcast(uninstall);
        PrefsHelper.getInstance(PREFS_FILE).putBoolean(shortcutId(intent), false);
    }

    /**
     * Asks the launcher to pin a shortcut to intent's screen; one already pinned gets the new icon
     * and title.
     */
    public static void addShortcut(Context context, Intent intent, Bitmap icon, String title) {
        Intent target = launchIntent(intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pinShortcut(context, target, icon, title);
            return;
        }
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra("duplicate", false);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        context.sendBroadcast(install);
        PrefsHelper.getInstance(PREFS_FILE).putBoolean(shortcutId(target), true);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void pinShortcut(Context context, Intent target, Bitmap icon, String title) {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return;
        }
        ShortcutInfo info = new ShortcutInfo.Builder(context, shortcutId(target))
                .setShortLabel(title)
                .setIcon(Icon.createWithBitmap(icon))
                .setIntent(target)
                .build();
        if (hasShortcut(context, title, target)) {
            manager.updateShortcuts(Collections.singletonList(info));
        } else if (manager.isRequestPinShortcutSupported()) {
            manager.requestPinShortcut(info, null);
        }
    }

    /**
     * A launcher starts a shortcut's intent as a new task, and ShortcutInfo refuses an intent
     * without an action.
     */
    private static Intent launchIntent(Intent intent) {
        Intent target = new Intent(intent);
        if (target.getAction() == null) {
            target.setAction(Intent.ACTION_MAIN);
        }
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return target;
    }

    private static String shortcutId(Intent intent) {
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }
}
