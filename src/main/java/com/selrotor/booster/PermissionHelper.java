/*
 * Wraps permission and special-access checks and opens the matching system settings screens.
 * Checks read state from PermissionCompat, Settings, AppOpsManager and PackageManager through the
 * app-wide context. isRequestedBefore and markPermissionRequested share a per-type boolean flag in
 * the "optimizer_permission" inter-process preferences. The three open methods differ only in the
 * settings action they launch; each prints and swallows SecurityException and
 * ActivityNotFoundException.
 */
package com.selrotor.booster;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class PermissionHelper {

    public static boolean isRequestedBefore(int type) {
        // The key is the fixed prefix plus the type number, so type 3 reads
        // "PREF_KEY_PERMISSION_REQUEST_BEFORE_3". A type that was never marked returns false.
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_permission").getBooleanInterProcess("PREF_KEY_PERMISSION_REQUEST_BEFORE_" + type, false);
    }

    public static boolean canDrawOverlays() {
        boolean result = false;
        // The overlay permission is checked at runtime only from API 23; earlier releases return
        // true.
        if (Build.VERSION.SDK_INT >= 23) {
            result = Settings.canDrawOverlays(AppContext2.getContext());
        } else {
            return true;
        }
        return result;
    }

    public static boolean hasCameraPermission(Context context) {
        int permissionCheck = PermissionCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static void markPermissionRequested(int type) {
        // This only ever writes true; nothing in this class clears the flag.
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_permission").putBooleanInterProcess("PREF_KEY_PERMISSION_REQUEST_BEFORE_" + type, true);
    }

    /**
     * True exactly when hasUsageStatsPermission is false.
     */
    public static boolean isUsageAccessMissing() {
        if (!hasUsageStatsPermission()) {
            return true;
        }
        return false;
    }

    public static boolean hasUsageStatsPermission() {
        // Below API 21, and on API 21 when no activity handles the usage access settings intent,
        // the permission is reported as granted without any app-op check.
        if (Build.VERSION.SDK_INT < 21
                || (Build.VERSION.SDK_INT == 21 && !isUsageAccessScreenAvailable())) {
            return true;
        }
        boolean result = false;
        try {
            PackageManager packageManager = AppContext2.getContext().getPackageManager();
            // The app's own uid and package name are the inputs the app-op check needs.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(AppContext2.getContext().getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) AppContext2.getContext().getSystemService(Context.APP_OPS_SERVICE);
            // Only MODE_ALLOWED counts as granted; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED
            // give false.
            result = (appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName) == AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {

        }
        // NameNotFoundException leaves result false.
        return result;
    }

    public static boolean hasStoragePermission(Context context) {
        int permissionCheck = PermissionCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAccessibilityEnabled() {
        int accessibilityEnabled = 0;
        try {
            // A missing setting leaves accessibilityEnabled at 0, which leads to false.
            accessibilityEnabled = Settings.Secure.getInt(
                    AppContext2.getContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (accessibilityEnabled == 1) {
            String services = Settings.Secure.getString(
                    AppContext2.getContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (services != null) {
                // This is a case-insensitive substring match of the package name against the whole
                // service list, so any entry whose text contains the package name matches.
                return services.toLowerCase().contains(AppContext2.getContext().getPackageName().toLowerCase());
            }
        }

        return false;
    }

    public static void openAccessibilitySettings(Context context) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, which
        // only the else branch adds.
        if (context instanceof Activity) {
            try {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            } catch (SecurityException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (ActivityNotFoundException e2) {
                ThrowableExtension.printStackTrace(e2);
            }
        } else {
            try {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            } catch (SecurityException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (ActivityNotFoundException e2) {
                ThrowableExtension.printStackTrace(e2);
            }
        }
    }

    public static void openUsageAccessSettings(Context context) {
        if (context instanceof Activity) {
            try {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            } catch (SecurityException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (ActivityNotFoundException e2) {
                ThrowableExtension.printStackTrace(e2);
            }
        } else {
            try {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            } catch (SecurityException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (ActivityNotFoundException e2) {
                ThrowableExtension.printStackTrace(e2);
            }
        }
    }

    public static void openOverlaySettings(Context context) {
        if (context instanceof Activity) {
            try {
                // The package URI points the overlay settings screen at this app's package, as
                // supplied by HandlerUtils.getPackageName.
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + HandlerUtils.getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            } catch (SecurityException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (ActivityNotFoundException e2) {
                ThrowableExtension.printStackTrace(e2);
            }
        } else {
            try {
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + HandlerUtils.getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            } catch (SecurityException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (ActivityNotFoundException e2) {
                ThrowableExtension.printStackTrace(e2);
            }
        }
    }

    /**
     * True only for a non-empty permission that PermissionCompat reports as granted. A
     * RuntimeException counts as not granted.
     */
    public static boolean isPermissionGranted(String permission) {
        boolean result = false;
        if (!TextUtils.isEmpty(permission)) {
            try {
                if (PermissionCompat.checkSelfPermission(AppContext2.getContext(), permission) == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                }
            } catch (RuntimeException ex) {

            }

        }
        return result;
    }

    @SuppressLint("NewApi")
    public static boolean isUsageAccessScreenAvailable() {
        // True when at least one activity resolves the usage access settings intent with
        // MATCH_DEFAULT_ONLY; hasUsageStatsPermission relies on this on API 21.
        return AppContext2.getContext().getPackageManager().queryIntentActivities(
                new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

}
