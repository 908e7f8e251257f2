package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.io.File;

/**
 * After an app is installed, with the APK removal switch on, looks in the Download folder for the
 * installer it came from (an APK of the same package) and, when there is one, an alert names the
 * app and the size and offers the junk clean, whose scan lists APK files.
 */
public class AppInstallPlacementItem implements InstallationPlacementItem {

    @Override
    public String getName() {
        return "ApkRemoval";
    }

    @Override
    public void getValueAsync(final String packageName, final ValueCallback callback) {
        final Context context = AppContext2.getContext();
        if (!AppSettingsPrefs.getApkRemovalSwitch(context)) {
            callback.onResult(false);
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Reading the archives takes a while; it runs off the main thread and answers on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long size = 0;
                File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().endsWith(".apk")) {
                            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
                            if (info != null && packageName.equals(info.packageName)) {
                                size += file.length();
                            }
                        }
                    }
                }
                final long found = size;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (found > 0) {
                            show(packageName, found);
                        }
                        callback.onResult(found > 0);
                    }
                });
            }
        }, "InstalledApkCheck").start();
    }

    private void show(String packageName, long size) {
        Context context = AppContext2.getContext();
        String sizeText = new FileSizeFormatter(size).text;
        String desc = context.getString(R.string.aj9, AppNameProvider.getInstance().getAppName(packageName), sizeText);
        int start = desc.indexOf(sizeText);
        SpannableString head = new SpannableString(desc);
        head.setSpan(new ForegroundColorSpan(0xFF4285F4), start, start + sizeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        context.startActivity(new Intent(context, JunkAlertActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("EXTRA_PLACEMENT_NAME", "AppInstall")
                .putExtra("EXTRA_CONTENT_NAME", getName())
                .putExtra("EXTRA_JUNK_PACKAGE_NAME", packageName)
                .putExtra("EXTRA_JUNK_DESC_HEAD", head)
                .putExtra("EXTRA_JUNK_DESC_SUB", context.getString(R.string.ig)));
        EventLogger.logEvent("External_Content_Viewed", "Placement_Content", "AppInstall_" + getName());
    }
}
