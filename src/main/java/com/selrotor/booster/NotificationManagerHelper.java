/*
 * Shows and hides a single permission hint tip over other apps, and also shows a custom toast.
 * showHintTip first removes any current tip. It then either adds the tip as a window through the
 * WindowManager when overlays are allowed, or starts PermissionHintActivity instead. An added tip
 * is removed by a tap or by a runnable posted ten seconds later. For type 1001 with usage access
 * missing, it is also removed by an app-ops listener once that access is granted. dismissHintTip
 * is the one place that tears down the shared tip field and the handler's pending work.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.bridazo.test.permission.PermissionHintTip;

public class NotificationManagerHelper {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile NotificationManagerHelper instance;
    /**
     * Created with the looper of the thread that first calls getInstance; carries the delayed
     * dismiss and the post from the app-ops listener.
     */
    private Handler handler;
    /**
     * The tip currently added to the window, or null; at most one exists because each show path
     * dismisses first.
     */
    private PermissionHintTip hintTip;
    private Toast toast;
    private WindowManager windowManager;

    /**
     * Posted with a ten-second delay by addHintTip so an added tip hides itself.
     */
    class DismissHintTipRunnable implements Runnable {
        DismissHintTipRunnable() {
        }

        @Override
        public void run() {
            NotificationManagerHelper.this.dismissHintTip();
        }
    }

    // Hides the hint tip once usage stats access has been granted.
    class UsageStatsOpListener implements AppOpsManager.OnOpChangedListener {
        final AppOpsManager appOps;

        UsageStatsOpListener(AppOpsManager appOps) {
            this.appOps = appOps;
        }

        @Override
        @TargetApi(23)
        public void onOpChanged(String op, String packageName) {
            // A mode of 0 is AppOpsManager.MODE_ALLOWED. Only then does the listener unregister,
            // so other op changes leave it watching.
            if (this.appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), AppContextHolder.getAppContext().getPackageName()) == 0) {
                this.appOps.stopWatchingMode(this);
                // The removal is posted to the handler so the window change runs on the handler's
                // thread rather than inside the app-ops callback.
                NotificationManagerHelper.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationManagerHelper.this.dismissHintTip();
                    }
                });
            }
        }
    }

    class HintTipClickListener implements View.OnClickListener {
        HintTipClickListener() {
        }

        @Override
        public void onClick(View v) {
            NotificationManagerHelper.this.dismissHintTip();
        }
    }

    public static NotificationManagerHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationManagerHelper.class) {
                if (instance == null) {
                    instance = new NotificationManagerHelper();
                }
            }
        }
        return instance;
    }

    private NotificationManagerHelper() {
        this.windowManager = (WindowManager) AppContextHolder.getAppContext().getSystemService("window");
        this.handler = new Handler();
    }

    /**
     * Hides any hint tip, then shows a long toast at the bottom whose text formats one of three
     * strings chosen by type.
     */
    public void showToast(Context context, int type) {
        dismissHintTip();
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.ke, null);
            switch (type) {
                case 1004:
                    ((TextView) view.findViewById(R.id.b9l)).setText(context.getString(R.string.a0z, new Object[]{context.getString(R.string.a15)}));
                    break;
                case 1005:
                    ((TextView) view.findViewById(R.id.b9l)).setText(context.getString(R.string.a0z, new Object[]{context.getString(R.string.a13)}));
                    break;
                case 1006:
                case 1007:
                    ((TextView) view.findViewById(R.id.b9l)).setText(context.getString(R.string.a0z, new Object[]{context.getString(R.string.a14)}));
                    break;
                default:
                    // Any other type shows nothing and returns before a toast is built.
                    return;
            }
            this.toast = new Toast(AppContextHolder.getAppContext());
            this.toast.setView(view);
            this.toast.setDuration(1);
            this.toast.setGravity(87, 0, 0);
            this.toast.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @SuppressLint({"NewApi"})
    public void showHintTip(Context context, String hint, int type) {
        // Removing the current tip first keeps a single tip on screen.
        dismissHintTip();
        // Without the overlay permission no window can be added over the settings screen: the tip
        // then shows as a screen of its own, started after the settings screen and so above it.
        if (!PermissionHelper.canDrawOverlays()) {
            context.startActivity(new Intent(context, PermissionHintActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("EXTRA_PERMISSION_HINT_DESCRIPTION", hint).putExtra("EXTRA_PERMISSION_HINT_TIP_TYPE", type));
            return;
        }
        // A full-width window as tall as its content, pinned to the bottom; the window type comes
        // from ResourceUtils.selectForApi26.
        WindowManager.LayoutParams winParams = new WindowManager.LayoutParams();
        winParams.width = -1;
        winParams.height = -2;
        winParams.format = -3;
        winParams.gravity = 80;
        winParams.flags |= 32;
        winParams.type = ResourceUtils.selectForApi26(2003);
        addHintTip(context, hint, type, winParams);
    }

    /**
     * Any failure, including the window manager refusing addView, is caught and only logged.
     */
    private void addHintTip(Context context, String hint, int type, WindowManager.LayoutParams winParams) {
        try {
            this.hintTip = new PermissionHintTip(context, type);
            this.hintTip.setDescription(hint);
            this.hintTip.setOnClickListener(new HintTipClickListener());
            this.windowManager.addView(this.hintTip, winParams);
            // dismissHintTip cancels this pending auto-hide by clearing all handler callbacks.
            this.handler.postDelayed(new DismissHintTipRunnable(), 10000);
            // Watches usage access only for type 1001 on API 21 or later, when usage access is
            // missing and the op is not already allowed.
            if (type == 1001 && Build.VERSION.SDK_INT >= 21 && PermissionHelper.isUsageAccessMissing()) {
                AppOpsManager appOps = (AppOpsManager) AppContextHolder.getAppContext().getSystemService("appops");
                if (appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), AppContextHolder.getAppContext().getPackageName()) != 0) {
                    appOps.startWatchingMode("android:get_usage_stats", AppContextHolder.getAppContext().getPackageName(), new UsageStatsOpListener(appOps));
                }
            }
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void dismissHintTip() {
        if (this.hintTip != null) {
            try {
                this.hintTip.release();
                // Clears every pending callback and message on the shared handler, including the
                // ten-second auto-hide.
                this.handler.removeCallbacksAndMessages(null);
                // Removes the window at once; an exception here is only logged and leaves hintTip
                // as it was.
                this.windowManager.removeViewImmediate(this.hintTip);
                this.hintTip = null;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
