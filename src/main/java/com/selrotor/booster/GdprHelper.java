/*
 * Wraps GdprManager to gate work on data-permission consent and to keep that consent in step
 * across the app's processes. requireGdpr runs once per process and fires its callback at most
 * once: at once when consent is not required or is already granted, or later when GdprManager
 * reports ACCEPTED. setDataPermission writes the choice to GdprManager, the ads manager and an
 * inter-process preference. On refusal it also broadcasts, so that non-main processes, which
 * registered a receiver in requireGdpr, end themselves. showGdprDialog routes the user's answer
 * into setDataPermission.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

public class GdprHelper {
    /**
     * Set on the first requireGdpr call and never cleared, so later calls return without
     * registering anything or calling back.
     */
    private static boolean initialized = false;
    /**
     * Guards against calling the accept callback twice, for example once at start and again from
     * the state listener; the refusal broadcast clears it.
     */
    private static boolean gdprAccepted;

    /**
     * 请求GDPR的权限，如果未获授权，则忽略回调。
     *
     * @param acceptCallback 获得GDPR授权后的回调AcceptCallback
     */
    public static void requireGdpr(AcceptCallback acceptCallback) {
        if (initialized) return;
        initialized = true;

        if (isGdprRequired()) {
            String sourceProcess = AppContext2.getProcessName();
            String targetProcess = AppContext2.getContext().getPackageName();

            // 主进程中重置授权标记
            if (sourceProcess.equalsIgnoreCase(targetProcess) && AdsSwitch.isEnabled()) {
                // After this write, the preference term of isGdprGranted is false until
                // setDataPermission stores true.
                InterProcessPreferences.create(AppContext2.getContext(), "optimizer_gdpr").
                        putBooleanInterProcess("PREF_KEY_NEED_TO_GRANT_PERMISSION", false);
            }

            // 已获授权则直接回调
            if (isGdprGranted()) {
                Logger3.log("GDPRHelper", "GDPRUtils onAccepted");
                gdprAccepted = true;
                acceptCallback.onAccepted();
            }

            // 非主进程收到拒绝授权的广播后结束自身进程
            if (!sourceProcess.equalsIgnoreCase(targetProcess)) {
                AppContext2.getContext().registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Logger3.log("GDPRHelper", "onReceive ACTION_DECLINED_DATA_PERMISSION" + " process:" + AppContext2.getProcessName());
                        gdprAccepted = false;
                        // The process is killed 1000 ms later on the main looper rather than
                        // inside onReceive.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }, 1000);
                    }
                }, new IntentFilter("com.selrotor.booster:ACTION_DECLINED_DATA_PERMISSION"));
            }

            // 监听GDPR状态变化，变为已授权时回调
            GdprManager.addStateListener(new GdprStateListener() {
                @Override
                public void onGdprStateChanged(GdprState gdprState, GdprState newGdprState) {
                    if (newGdprState == GdprState.ACCEPTED && !gdprAccepted) {
                        Logger3.log("GDPRHelper", "GDPRUtils: onGDPRStateChanged onAccepted");
                        gdprAccepted = true;
                        acceptCallback.onAccepted();
                    }
                }
            });
        } else {
            Logger3.log("GDPRHelper", "GDPRUtils onAccepted");
            gdprAccepted = true;
            acceptCallback.onAccepted();
        }
    }

    /**
     * 确认GDPR信息是否已经获授权了
     *
     * @return 是否已获授权或无需GDPR
     */
    public static boolean isGdprGranted() {
        // Consent counts as granted in three ways: it is not required, GdprManager is in ACCEPTED,
        // or the shared preference holds true. That preference reads as true when it has never
        // been written.
        return !isGdprRequired()
                || GdprManager.getState() == GdprState.ACCEPTED
                || InterProcessPreferences.create(AppContext2.getContext(), "optimizer_gdpr").
                    getBooleanInterProcess("PREF_KEY_NEED_TO_GRANT_PERMISSION", true);
    }

    /**
     * 设置是否已获授权
     *
     * @param permission true: 用户同意用户数据采集与使用
     *                   false: 用户拒绝用户数据采集与使用
     */
    public static void setDataPermission(boolean permission) {
        GdprManager.setPermissionGranted(permission);
        // The ad side's codes: 4 a user under the GDPR (6 not), consent 1 granted, 2 declined.
        AdsManager2.getInstance().updateGdprState(isGdprRequired() ? 4 : 6, permission ? 1 : 2);
        // Stored in the inter-process preference so that other processes see the choice through
        // isGdprGranted.
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_gdpr").
                putBooleanInterProcess("PREF_KEY_NEED_TO_GRANT_PERMISSION", permission);
        if (!permission) {
            Intent intent = new Intent("com.selrotor.booster:ACTION_DECLINED_DATA_PERMISSION");
            // Setting the package limits delivery to receivers in this app.
            intent.setPackage(AppContext2.getContext().getPackageName());
            AppContext2.getContext().sendBroadcast(intent);
        }
    }

    /**
     * 确定GDPR是否是必须的
     *
     * @return 是否需要GDPR
     */
    public static boolean isGdprRequired() {
        return GdprManager.isRequired();
    }

    /**
     * 显示GDPR授权对话框
     *
     * @param activity 当前的activity，对话框依附在当前window
     * @param style    显示风格
     * @param callback 用户选择后的回调监听器
     */
    public static void showGdprDialog(Activity activity, GdprDialogStyle style, String privacyUrl, final GdprCallback callback) {
        GdprManager.showDialog(activity, style, privacyUrl, new GdprCallback() {
            @Override
            public void onAccepted() {
                // The caller's callback runs before the choice is stored, so at that moment
                // isGdprGranted still reflects the old state.
                if (callback != null) {
                    callback.onAccepted();
                }
                setDataPermission(true);
            }

            @Override
            public void onDeclined() {
                if (callback != null) {
                    callback.onDeclined();
                }
                setDataPermission(false);
            }
        });
    }

    /**
     * Notified once consent is known to be granted; requireGdpr calls it at most once per process.
     */
    public interface AcceptCallback {
        void onAccepted();
    }
}
