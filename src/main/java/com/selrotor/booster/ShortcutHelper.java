/*
 * Adds a home-screen shortcut. From Android 8.0 it requests a pinned shortcut from the system
 * shortcut service, calling ShortcutManager and ShortcutInfo.Builder through reflection; on older
 * releases it broadcasts the launcher INSTALL_SHORTCUT intent. The two createShortcut overloads
 * differ only in how the Icon is built before delegating to requestPinShortcut.
 * addLauncherShortcut builds a MAIN/LAUNCHER intent for the given class and picks the path by API
 * level.
 */
package com.selrotor.booster;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ShortcutHelper {
	@TargetApi(Build.VERSION_CODES.O)
	public static void createShortcut(Context context, String shortcutId, int resId, String title, Intent intent) {
		Icon icon = Icon.createWithResource(context, resId);
		requestPinShortcut(context, shortcutId, icon, title, intent);
	}

	@TargetApi(Build.VERSION_CODES.O)
	public static void createShortcut(Context context, String shortcutId, Bitmap bitmap, String title, Intent intent) {
		Icon icon = Icon.createWithBitmap(bitmap);
		requestPinShortcut(context, shortcutId, icon, title, intent);
	}

	@TargetApi(Build.VERSION_CODES.O)
	private static void requestPinShortcut(Context context, String shortcutId, Icon icon, String title, Intent intent) {
		// An intent without an action ends the call silently; ShortcutInfo.Builder rejects a
		// shortcut intent that has no action.
		if (!TextUtils.isEmpty(intent.getAction())) {
			// "shortcut" is the value of Context.SHORTCUT_SERVICE.
			Object shortcutManager = context.getSystemService("shortcut");
			try {
				Method isRequestPinShortcutSupported = shortcutManager.getClass().getMethod("isRequestPinShortcutSupported");
				// When the launcher does not support pinning, nothing is requested and no error is
				// reported.
				boolean isSupport = (Boolean) isRequestPinShortcutSupported.invoke(shortcutManager);

				if (isSupport) {
					Object infoBuilder = Class.forName("android.content.pm.ShortcutInfo$Builder")
							.getConstructor(Context.class, String.class).newInstance(context, shortcutId);
					Method setIcon = infoBuilder.getClass().getDeclaredMethod("setIcon", Icon.class);
					setIcon.invoke(infoBuilder, icon);

					Method setShortLabel = infoBuilder.getClass().getMethod("setShortLabel", CharSequence.class);
					setShortLabel.invoke(infoBuilder, title);

					Method setTarget = infoBuilder.getClass().getMethod("setIntent", Intent.class);
					setTarget.invoke(infoBuilder, intent);

					Method build = infoBuilder.getClass().getMethod("build");
					Object info = build.invoke(infoBuilder);

					// The method is looked up using the runtime class of the built info. The null
					// IntentSender means no callback is delivered after the user confirms the pin.
					Method requestPinShortcut = shortcutManager.getClass().getMethod("requestPinShortcut", info.getClass(), IntentSender.class);
					requestPinShortcut.invoke(shortcutManager, info, null);
				}
			} catch (NoSuchMethodException e) {
				ThrowableExtension.printStackTrace(e);
			} catch (IllegalAccessException e) {
				ThrowableExtension.printStackTrace(e);
			} catch (InvocationTargetException e) {
				ThrowableExtension.printStackTrace(e);
			} catch (ClassNotFoundException e) {
				ThrowableExtension.printStackTrace(e);
			} catch (InstantiationException e) {
				ThrowableExtension.printStackTrace(e);
			}

		}
	}

	public static void addLauncherShortcut(Context context, Class<?> launchClass) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(context, launchClass);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The fixed id "main_launch_shortcut_id" makes repeated calls refer to the same pinned
			// shortcut.
			createShortcut(context, "main_launch_shortcut_id", R.mipmap.r, context.getString(R.string.app_name), intent);
		} else {
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// "duplicate" set to false asks launchers that honour this extra not to add a second
			// copy.
			shortcutIntent.putExtra("duplicate", false);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
			Parcelable icon = Intent.ShortcutIconResource.fromContext(context, R.mipmap.r);

			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			// The result is delivered only as a broadcast; a launcher that does not listen for
			// this action adds nothing.
			context.sendBroadcast(shortcutIntent);
		}
	}
}
