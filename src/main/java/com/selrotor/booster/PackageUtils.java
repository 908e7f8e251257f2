/*
 * Static queries about installed packages, built on the PackageManager and InputMethodManager
 * reached through the context from AppContextHolder. Lookups that fail because a package is
 * unknown return false, or 0 for the uid. isSystemApp chooses its test by device. On devices whose
 * Build.DEVICE contains "huawei" in lower or upper case, it checks the path the package was
 * installed from; elsewhere it checks FLAG_SYSTEM.
 */
package com.selrotor.booster;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.device.common.HSAppRunningInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 工具类
 */
public class PackageUtils {
    /**
     * 判断包是否安装了
     *
     * @return true:Installed
     */
    public static boolean isPackageInstalled(String packageName) {
        boolean reValue = false;
        PackageManager pckManager = AppContextHolder.getInstance().getContext().getPackageManager();

        try {
            // Any non-null result counts as installed; an unknown name throws
            // NameNotFoundException, which leaves the result false.
            PackageInfo pckInfo = pckManager
                    .getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (pckInfo != null) {
                reValue = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return reValue;
    }

    /**
     * 返回是否包含元素
     *
     * @return true : Contained
     */
    public static <T> boolean containsElement(T t, List<T> list) {
        // Compares with t's equals and stops at the first match; an empty list gives false.
        boolean reValue = false;
        for (T item : list) {
            if (t.equals(item)) {
                reValue = true;
                break;
            }
        }
        return reValue;
    }

    public static boolean hasMusicComponent(HSAppRunningInfo runningInfo) {
        try {
            // Each component's short class name gets a case-insensitive substring test, so a
            // service named .MediaPlaybackService matches on "media". Any exception, including one
            // from a null component list, yields false.
            for (ComponentName componentName : runningInfo.componentNames) {
                String lowerCaseName = componentName.getShortClassName().toLowerCase();
                if (lowerCaseName.contains("music")
                        || lowerCaseName.contains("play")
                        || lowerCaseName.contains("media")
                        || lowerCaseName.contains("song")) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 判断包是否是系统应用;
     */
    public static boolean isSystemApp(String packageName) {
        boolean isSystemApp = false;
        try {
            ApplicationInfo applicationInfo = AppContextHolder.getInstance().getContext().getPackageManager().
                    getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // An unknown package makes getApplicationInfo throw, which leaves the result false.
            isSystemApp = isSystemApp(applicationInfo);
        } catch (Exception e) {
        }
        return isSystemApp;
    }

    /**
     * 判断包是否是系统应用;
     */
    public static boolean isSystemApp(ApplicationInfo applicationInfo) {
        boolean rv = false;
        try {
            // Build.DEVICE is matched for "huawei" only in all-lower or all-upper case; a
            // mixed-case value takes the flag path.
            if (Build.DEVICE.contains("huawei") || Build.DEVICE.contains("HUAWEI")) {
                rv = isInSystemPartition(applicationInfo);
            } else {
                rv = hasSystemFlag(applicationInfo);
            }
        } catch (Exception e) {
        }
        return rv;
    }

    public static boolean hasLaunchIntent(String packageName) {
        boolean hasLaunchIntent = false;
        try {
            hasLaunchIntent = AppContextHolder.getInstance().getContext().getPackageManager()
                    .getLaunchIntentForPackage(packageName) != null;
        } catch (Exception e) {
        }

        return hasLaunchIntent;
    }


    /**
     * 判断包是否是Launcher（含HOME Activity）。
     *
     * @return true 则说明是Launcher。
     */
    public static boolean isHomeApp(String packageName) {
        // Settings is excluded up front. For any other package, the result is true when at least
        // one of its activities resolves MAIN with CATEGORY_HOME; a failed query counts as no
        // match.
        if ("com.android.settings".equals(packageName)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setPackage(packageName);
        List<ResolveInfo> apps = null;
        try {
            apps = AppContextHolder.getInstance().getContext().getPackageManager().queryIntentActivities(intent, 0);
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
        if (apps != null && apps.size() > 0) {
            return true;
        }
        return false;
    }


    /**
     * 判断包是否是输入法
     */
    public static boolean isInputMethod(String packageName) {
        // Rebuilds the whole input-method package list on each call.
        List<String> inputPackages = listInputMethodPackages();
        return inputPackages.contains(packageName);
    }

    public static boolean isClockOrAlarm(String packageName) {
        // Lowercases and then tests for substrings, so "com.example.AlarmClock" matches; null
        // gives false.
        if (packageName == null) {
            return false;
        }
        String packageNameLowerCase = packageName.toLowerCase();
        return packageNameLowerCase.contains("clock") || packageNameLowerCase.contains("alarm");
    }

    /**
     * 获得输入法的包名
     */
    public static List<String> listInputMethodPackages() {
        long start = System.currentTimeMillis();


        InputMethodManager inputMethodManager =
                (InputMethodManager) AppContextHolder.getInstance().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // getInputMethodList covers installed input methods, not only enabled ones. A package
        // appears once per input method it provides, and duplicates are kept.
        List<InputMethodInfo> inputMethods = inputMethodManager.getInputMethodList();


        List<String> result = new ArrayList<String>();

        for (InputMethodInfo item : inputMethods) {
            result.add(item.getPackageName());
        }

        return result;
    }

    /**
     * 获得包的Uid，如果不存在则为0
     */
    public static int getPackageUid(String packageName) {
        // 0 is returned both for an unknown package and for any other lookup failure.
        int uid = 0;
        try {
            ApplicationInfo packageInfo = AppContextHolder.getInstance().getContext().getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            uid = packageInfo.uid;
        } catch (Exception e) {
        }

        return uid;
    }

    //判断Application信息是在system目录下
    private static boolean isInSystemPartition(ApplicationInfo info) {
        // Starts true, so several cases all report the app as in the system partition: a null
        // info, a missing getResourcePath, a failed invocation, or a path starting with neither
        // /system nor /data.
        boolean inSystemPartition = true;
        if (info != null) {
            try {
                // Every public method returning String is invoked with no arguments, only to log
                // its value; methods that need arguments throw, and that exception is logged and
                // ignored.
                for (Method method : info.getClass().getMethods()) {
                    method.setAccessible(true);
                    if (method.getReturnType() == String.class) {
                        String invoke;
                        try {
                            invoke = (String) method.invoke(info);
                            Logger3.log("libDevice", method.getName() + ":" + invoke);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            Logger3.log("libDevice", "e:" + e.getMessage());
                        }
                    }
                }

                // If getResourcePath doesn't exist, NoSuchMethodException is thrown and the
                // default of true stands.
                Method getResourcePath = info.getClass().getMethod("getResourcePath");

                try {
                    getResourcePath.setAccessible(true);
                    String invoke = (String) getResourcePath.invoke(info);
                    // Example: a path under /system/app gives true, and one under /data/app gives
                    // false.
                    if (invoke.startsWith("/system")) {
                        inSystemPartition = true;
                    } else if (invoke.startsWith("/data")) {
                        inSystemPartition = false;
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    Logger3.log("libDevice", "err:" + e.getMessage() + " cause:" + e.getCause());
                }

            } catch (NoSuchMethodException e) {
                Logger3.log("libDevice", "e:" + e.getMessage() + " " + e.getCause());
                ThrowableExtension.printStackTrace(e);
            }
        }
        return inSystemPartition;
    }

    //判断Application信息是在System权限
    private static boolean hasSystemFlag(ApplicationInfo info) {
        // Tests the FLAG_SYSTEM bit in the application's flags.
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
    }


}
