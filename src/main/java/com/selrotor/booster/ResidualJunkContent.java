package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.io.File;

/**
 * The reminder after an app is uninstalled: when the "clean files after uninstall" setting is on
 * and the app left folders on the shared storage (Android/data and Android/obb), an alert names
 * the app and the size they take and offers the junk clean, whose scan lists those folders as
 * residual junk.
 */
public class ResidualJunkContent implements PlacementContent {

    private String packageName;
    private long residualSize;

    @Override
    public String getContentKey() {
        return "ResidualJunk";
    }

    @Override
    public void checkContent(final String packageName, final ContentCallback callback) {
        final Context context = AppContext2.getContext();
        if (!AppSettingsPrefs.getResidualJunkSwitch(context)) {
            Logger3.log("RR_CONTENT", "ResidualJunkContent isValid: false, reason: setting switch is closed");
            callback.onResult(false);
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The folders may be large; they are measured off the main thread and answered on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File android = new File(Environment.getExternalStorageDirectory(), "Android");
                final long size = JunkCleanUtils.sizeOf(new File(new File(android, "data"), packageName))
                        + JunkCleanUtils.sizeOf(new File(new File(android, "obb"), packageName));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ResidualJunkContent.this.packageName = packageName;
                        residualSize = size;
                        Logger3.log("RR_CONTENT", "ResidualJunkContent " + packageName + " left " + size);
                        callback.onResult(size > 0);
                    }
                });
            }
        }, "ResidualJunkCheck").start();
    }

    @Override
    public void onAppBackToLauncher() {
        Context context = AppContext2.getContext();
        String sizeText = new FileSizeFormatter(residualSize).text;
        // The app is gone, so its package name stands for its label.
        String desc = context.getString(R.string.aj9, packageName, sizeText);
        int start = desc.indexOf(sizeText);
        SpannableString head = new SpannableString(desc);
        head.setSpan(new ForegroundColorSpan(0xFF4285F4), start, start + sizeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Intent intent = new Intent(context, JunkAlertActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("EXTRA_PLACEMENT_NAME", "AppUninstall");
        intent.putExtra("EXTRA_CONTENT_NAME", getContentKey());
        intent.putExtra("EXTRA_JUNK_DESC_HEAD", head);
        intent.putExtra("EXTRA_JUNK_DESC_SUB", context.getString(R.string.ig));
        context.startActivity(intent);
        EventLogger.logEvent("External_Content_Viewed", "Placement_Content", "AppUninstall_" + getContentKey());
    }
}
