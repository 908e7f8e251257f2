/*
 * Guides the user to grant overlay or accessibility access and waits for the grant. It also keeps
 * the activity that asked for a storage permission, so the permission screens can return to it or
 * close it. Each dialog's confirm view opens the matching settings screen and starts polling on a
 * main-looper Handler. The check repeats until access is granted, then the caller's callback runs
 * once, while a separate timeout message cancels the remaining checks. openPermissionRequest
 * stores the caller in pendingActivity and starts one of two permission activities. Those
 * activities later call returnToPendingActivity on success or finishPendingActivity otherwise.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class PermissionGuideManager {

    private static volatile PermissionGuideManager instance;

    public static PermissionGuideManager getInstance() {
        if (instance == null) {
            synchronized (PermissionGuideManager.class) {
                instance = new PermissionGuideManager();
            }
        }
        return instance;
    }

    /**
     * Activity waiting on a storage permission outcome; set by openPermissionRequest and cleared
     * by returnToPendingActivity or finishPendingActivity. Only one is held, so a second request
     * replaces the first.
     */
    private Activity pendingActivity;

    private PermissionGuideManager() {
    }


    public void showFloatPermissionDialog(final Activity activity, final Runnable OnGranted,
                                          final Runnable OnCancel) {
        View content = LayoutInflater.from(activity).inflate(R.layout.gv, null);
        final Dialog dialog = new Dialog(activity, R.style.g4);
        dialog.setContentView(content);
        // Not cancelable, so back does not close it; the user must pick one of the two views.
        dialog.setCancelable(false);
        // Confirm logs the click, opens the overlay settings and starts polling, then dismisses.
        content.findViewById(R.id.anc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Acc_Float_PermissonAlert_Clicked", "which", "float");
                startFloatPolling(activity, OnGranted);
                dialog.dismiss();
            }
        });
        // Cancel runs OnCancel, if given, and never starts polling, so OnGranted is not run.
        content.findViewById(R.id.tl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnCancel != null) {
                    OnCancel.run();
                }

                dialog.dismiss();

            }
        });
        // Only these two activity types get a show call here; for any other activity the dialog is
        // built, logged as viewed and sized, but not shown by this method.
        if (activity instanceof BoosterBaseActivity) {
            ((BoosterBaseActivity) activity).showDialogSafely(dialog);
        } else if (activity instanceof BaseBoosterActivity) {
            ((BaseBoosterActivity) activity).showDialog(dialog);
        }
        EventLogger.logEvent("Acc_Float_PermissonAlert_Viewed", "which", "float");
        WindowManager.LayoutParams params = null;
        // If the window or its attributes cannot be read, the exception is printed and params
        // stays null, so sizing is skipped rather than crashing.
        try {
            params = dialog.getWindow().getAttributes();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (params != null) {
            // Width is the screen width minus a 16 dp margin on each side. For example, if dpToPx
            // returns 48 on a 1080-pixel screen, the width is 1080 - 96 = 984 pixels, with height
            // fitted to the content.
            params.width = ResourceUtils.getScreenWidth()
                    - ResourceUtils.dpToPx(activity, 16) * 2;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Runs on the main looper, so callbacks and the hint tip dismissal happen on the UI thread
     * whatever thread posted the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ACCESSIBILITY_PERMISSION: {
                Runnable callback = (Runnable) msg.obj;
                if (PermissionHelper.isAccessibilityEnabled()) {
                    // Removes the hint tip posted by startAccessibilityPolling before running the
                    // callback, which rides in msg.obj and may be null.
                    NotificationManagerHelper.getInstance().dismissHintTip();

                    if (callback != null) {
                        callback.run();
                    }
                } else {
                    // A fresh Message is obtained because the looper recycles the one being
                    // handled after handleMessage returns; the callback is carried over to the
                    // next check.
                    Message newMsg = Message.obtain();
                    newMsg.what = MSG_ACCESSIBILITY_PERMISSION;
                    newMsg.obj = callback;
                    sendMessageDelayed(newMsg, 2000);
                }
            }
            break;

            case MSG_ACCESSIBILITY_PERMISSION_REMOVE: {
                // Drops any pending accessibility check, which ends the loop, since each check
                // only schedules the next one.
                removeMessages(MSG_ACCESSIBILITY_PERMISSION);
            }
            break;

            case MSG_OVERLAY_PERMISSION: {
                Runnable callback = (Runnable) msg.obj;
                // Same loop for the overlay permission, without a hint tip to dismiss.
                if (AppOpsChecker.hasOverlayPermission()) {
                    if (callback != null) {
                        callback.run();
                    }
                } else {
                    Message newMsg = Message.obtain();
                    newMsg.what = MSG_OVERLAY_PERMISSION;
                    newMsg.obj = callback;
                    sendMessageDelayed(newMsg, 2000);
                }
            }
            break;

            case MSG_OVERLAY_PERMISSION_REMOVE: {
                removeMessages(MSG_OVERLAY_PERMISSION);
            }
            break;
            }
        }
    };

    // The permission is polled every two seconds; the *_REMOVE messages stop the polling after a minute.
    private static final int MSG_ACCESSIBILITY_PERMISSION = 300;
    private static final int MSG_OVERLAY_PERMISSION = 302;

    private static final int MSG_ACCESSIBILITY_PERMISSION_REMOVE = 301;

    private static final int MSG_OVERLAY_PERMISSION_REMOVE = 303;

    private void startFloatPolling(Activity activity, Runnable OnGranted) {
        String settingsPkg = "com.android.settings";
        LockSettings.prepareSettingsLaunch(settingsPkg);

        PermissionHelper.openOverlaySettings(activity);

        // Clearing both pending kinds first means a second tap restarts the loop instead of
        // running two. Taps at 0 s and 30 s would otherwise leave the first timeout at 60 s ending
        // the new loop after 30 s.
        handler.removeMessages(MSG_OVERLAY_PERMISSION);
        handler.removeMessages(MSG_OVERLAY_PERMISSION_REMOVE);

        Message msg = Message.obtain();
        msg.what = MSG_OVERLAY_PERMISSION;
        msg.obj = OnGranted;
        // The first check comes after 2 s and the timeout at 60 s, so about thirty checks happen
        // before polling stops.
        handler.sendMessageDelayed(msg, 2000);

        handler.sendEmptyMessageDelayed(MSG_OVERLAY_PERMISSION_REMOVE, 60000);
    }


    public void showAccessibilityPermissionDialog(final Activity activity, final Runnable OnGranted,
                                                  final Runnable OnCancel, SpannableString spannableString) {
        View content = LayoutInflater.from(activity).inflate(R.layout.gi, null);
        final Dialog dialog = new Dialog(activity, R.style.g4);
        dialog.setContentView(content);
        dialog.setCancelable(false);

        TextView showPermissionHintTextView = (TextView)content.findViewById(R.id.j);
        showPermissionHintTextView.setText(spannableString);

        content.findViewById(R.id.anc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Acc_Float_PermissonAlert_Clicked", "which", "acc");
                startAccessibilityPolling(activity, OnGranted);
                dialog.dismiss();
            }
        });
        content.findViewById(R.id.tl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnCancel != null) {
                    OnCancel.run();
                }

                dialog.dismiss();

            }
        });
        if (activity instanceof BoosterBaseActivity) {
            ((BoosterBaseActivity) activity).showDialogSafely(dialog);
        } else if (activity instanceof BaseBoosterActivity) {
            ((BaseBoosterActivity) activity).showDialog(dialog);
        }
        EventLogger.logEvent("Acc_Float_PermissonAlert_Viewed", "which", "acc");
        WindowManager.LayoutParams params = null;
        try {
            params = dialog.getWindow().getAttributes();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (params != null) {
            params.width = ResourceUtils.getScreenWidth()
                    - ResourceUtils.dpToPx(activity, 16) * 2;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }
    }

    private void startAccessibilityPolling(Activity activity, Runnable OnGranted) {
        String settingsPkg = "com.android.settings";
        LockSettings.prepareSettingsLaunch(settingsPkg);

        PermissionHelper.openAccessibilitySettings(activity);

        handler.removeMessages(MSG_ACCESSIBILITY_PERMISSION);
        handler.removeMessages(MSG_ACCESSIBILITY_PERMISSION_REMOVE);

        Message msg = Message.obtain();
        msg.what = MSG_ACCESSIBILITY_PERMISSION;
        msg.obj = OnGranted;
        handler.sendMessageDelayed(msg, 2000);

        handler.sendEmptyMessageDelayed(MSG_ACCESSIBILITY_PERMISSION_REMOVE, 60000);
        // The hint tip, id 1003, shows a text formatted with the app name. The handler removes it
        // once access is granted; it stays when the timeout ends polling.
        NotificationManagerHelper.getInstance().showHintTip(AppContextHolder.getContext(),
              activity.getString(R.string.agz, activity.getString(R.string.app_name)),
                                                            1003);
    }


    /**
     * PermissionRequestActivity reads these extras under the same keys; the storage screen gets no
     * title or description.
     */
    public void openPermissionRequest(Activity activity, boolean isRuntimePermision, String title, String description) {
        pendingActivity = activity;
        if (isRuntimePermision) {
            activity.startActivity(new Intent(activity, PermissionRequestActivity.class)
                                           .putExtra("INTENT_EXTRA_PERMISSION_REQUEST_TITLE", title)
                                           .putExtra("INTENT_EXTRA_PERMISSION_REQUEST_DESCRIPTION", description));
        } else {
            activity.startActivity(new Intent(activity, StoragePermissionActivity.class));
        }
    }

    public void returnToPendingActivity() {
        if (pendingActivity != null) {
            // SINGLE_TOP with CLEAR_TOP brings an existing instance of the same class back and
            // closes activities above it, rather than stacking a new copy. The reference is then
            // cleared, so a repeat call does nothing.
            pendingActivity.startActivity(new Intent(pendingActivity, pendingActivity.getClass())
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            pendingActivity = null;
        }
    }

    public void finishPendingActivity() {
        // A HomeActivity is never finished here and its reference is kept, so a later
        // returnToPendingActivity can still bring it back.
        if (pendingActivity != null && !(pendingActivity instanceof HomeActivity)) {
            pendingActivity.finish();
            pendingActivity = null;
        }
    }

}
