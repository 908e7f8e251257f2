/*
 * Runs one engine ability-mode switch at a time and reports its progress to registered callbacks,
 * each posted on the Handler stored for it. switchAbility claims the running flag, notifies start
 * and initializes the engine. It then either finishes at once when the mode already matches or
 * asks the engine to switch; a switch result of 0 leads into an update check, which may start an
 * update before finishing. notifyError and notifyFinish each try to flip running back to false, so
 * only the first of them delivers for a run, and both then call reset, which drops every listener
 * and asks the engine to cancel any switch; listeners therefore have to be added again before each
 * run.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.os.Handler;

import com.avl.engine.AVLAbilitySwitchListener;
import com.avl.engine.AVLCheckUpdate;
import com.avl.engine.AVLEngine;
import com.avl.engine.AVLUpdateCallback;
import com.avl.engine.AVLUpdateCheckCallBack;
import com.tormerio.device.clean.security.HSSecurityEngineInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class EngineManager2 {

    /**
     * Maps each callback to its Handler. A concurrent map lets the notify loops iterate while
     * addListener or reset change it.
     */
    private final Map<EngineCallback, Handler> listeners = new ConcurrentHashMap<>();

    /**
     * True from the moment switchAbility claims it until the first notifyError or notifyFinish
     * clears it; notifyStart and notifyProgress only read it.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    public boolean isRunning() {
        return running.get();
    }

    public void switchAbility(final int mode) {

        // A call made while a switch is running returns without any notification.
        if (!running.compareAndSet(false, true)) {
            return;
        }
        notifyStart();

        int result = EngineHelper.initEngine();
        // notifyError clears running and the listeners, so a later call can start over.
        if (result == 1001) {
            notifyError(result, "init AVLEngine failed");
            return;
        }

        try {
            int currentMode = AVLEngine.getAbilityMode();

            // A matching mode finishes at once with an empty info object; the package broadcast is
            // still sent.
            if (mode == currentMode) {
                notifyFinish(new HSSecurityEngineInfo());
            } else {
                AVLEngine.switchAbilityMode(mode, new AVLAbilitySwitchListener() {
                    @Override
                    public void onStart() {
                        Logger3.log("libDevice", "switch onStart");
                    }

                    @Override
                    public void onProgressUpdate(int percent) {
                        Logger3.log("libDevice", "from switch onProgressUpdate:" + percent);
                        notifyProgress(percent);
                    }

                    @Override
                    public void onCancel(boolean isCancel) {
                        Logger3.log("libDevice", "switch onCancel:" + isCancel);
                        // onCancel(false) sends nothing here; the run ends only through onFinish
                        // or another terminal path.
                        if (isCancel) {
                            notifyError(1, "Canceled");
                        }
                    }

                    @Override
                    public void onFinish(int result) {

                        Logger3.log("libDevice", "switch onFinish:" + result);

                        // A finish that arrives after a cancel or error has already cleared
                        // running is dropped.
                        if (!running.get()) {
                            return;
                        }

                        // Negative results map to error 1004, 1 finishes with an empty info object
                        // and 0 checks for an engine update; any other value sends no
                        // notification.
                        if (result < 0) {
                            notifyError(1004, "Engine result:switch ability failed");
                        } else if (result == 1) {
                            notifyFinish(new HSSecurityEngineInfo());
                        } else if (result == 0) {

                            checkUpdate(new EngineManager.CallbackListener() {
                                @Override
                                public void onResult(HSSecurityEngineInfo securityEngineInfo) {
                                    Logger3.log("libDevice", "securityEngineInfo:" + securityEngineInfo);

                                    // The update is started without waiting for it; finish is
                                    // notified right away, and startUpdate's callbacks only log.
                                    if (securityEngineInfo.needsUpdate()) {
                                        EngineManager2.this.startUpdate();
                                    }

                                    notifyFinish(securityEngineInfo);
                                }

                                @Override
                                public void onError(int errorCode, String message) {

                                    // A failed update check still counts as a finished switch,
                                    // reported with an empty info object.
                                    notifyFinish(new HSSecurityEngineInfo());
                                }
                            });
                        }
                    }
                });
            }
        } catch (NoSuchMethodError e) {
            // NoSuchMethodError is thrown when the linked engine class lacks a called method; it
            // is reported as error 4.
            notifyError(4, "NoSuchMethodError");
        }
    }


    /**
     * Only requests cancellation; a resulting onCancel(true) is what turns into the Canceled
     * error. NoSuchMethodError is ignored.
     */
    public void cancelSwitch() {
        try {
            AVLEngine.cancelSwitchAbility();
        } catch (NoSuchMethodError ignored) {
        }
    }


    public void addListener(EngineCallback listener) {
        addListener(listener, null);
    }


    /**
     * A null listener is ignored. The given handler, possibly null, is passed through
     * HandlerUtils.resolveHandler and the result is stored, replacing any Handler held for the
     * same callback.
     */
    public void addListener(EngineCallback listener, Handler handler) {
        if (listener != null) {
            listeners.put(listener, HandlerUtils.resolveHandler(handler));
        }
    }


    /**
     * Runs after every terminal notification, so a finished switch also calls cancelSwitch on the
     * engine.
     */
    public void reset() {
        listeners.clear();
        cancelSwitch();
    }

    private void startUpdate() {

        // Progress is only logged and updateEnd ignores its result, so the outcome of this update
        // reaches no listener.
        AVLEngine.update(new AVLUpdateCallback() {

            @Override
            public void updateStart() {

            }

            @Override
            public void updateProgress(int percent) {
                Logger3.log("libDevice", "From updateProgress:" + percent);

            }

            @Override
            public void updateEnd(final int result) {

            }
        });
    }

    /**
     * Reports through two paths. checkUpdate's return value is mapped to an error and reported
     * synchronously; a return of 0 sends no error and leaves the result to updateCheckEnd.
     * Example: a return of -4 gives onError(1002, network not enabled).
     */
    private void checkUpdate(final EngineManager.CallbackListener callback) {
        int result = EngineHelper.initEngine();
        if (result == 1001) {
            if (callback != null) {
                callback.onError(result, "init AVLEngine failed");
            }
            return;
        }

        int updateResult = AVLEngine.checkUpdate(new AVLUpdateCheckCallBack() {

            @Override
            public void updateCheckStart() {
            }

            @Override
            public void updateCheckEnd(AVLCheckUpdate update) {

                HSSecurityEngineInfo engineInfo = new HSSecurityEngineInfo(update);
                if (callback != null) {
                    callback.onResult(engineInfo);
                }
            }
        });

        String errorMessage = "";
        // 1004 stays for -1 and for any value not listed below.
        int errorCode = 1004;

        // map the engine's check result to an error code; 1006 means up to date
        switch (updateResult) {
            case -5:
                errorCode = 1001;
                errorMessage = "Engine result: SDK uninitialized or init failed";
                break;

            case -4:
                errorCode = 1002;
                errorMessage = "Engine result: network not enabled";
                break;

            case -3:
                errorCode = 10;
                errorMessage = "Engine result: is updating";
                break;

            case -2:
                errorCode = 1003;
                errorMessage = "Engine result: app_key matched failed";
                break;

            case -1:
                errorMessage = "Engine call failed";
                break;

            case 0:
                errorCode = 1006;
                break;

            default:
                errorMessage = "Engine call failed";
        }

        if (callback != null) {
            // For a return of 0 no error is sent; updateCheckEnd supplies the result instead.
            if (errorCode != 1006) {
                callback.onError(errorCode, errorMessage);
            }
        }
    }

    private void notifyStart() {
        // Start and progress only read running, so they never end a run, and nothing is sent once
        // it is over.
        if (!running.get()) {
            return;
        }
        for (final EngineCallback listener : listeners.keySet()) {
            final Handler handler = listeners.get(listener);
            if (handler != null) {
                // Each listener call is posted to that listener's own Handler, so it runs later on
                // that Handler's thread. Any exception the listener throws is caught and logged
                // inside the Runnable.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            try {
                                listener.onStart();
                            } catch (Exception e) {
                                Logger3.log("libDevice", "exception:" + e.getMessage());
                            }
                        }
                    }
                });
            }
        }
    }

    private void notifyProgress(final int percent) {
        if (!running.get()) {
            return;
        }
        for (final EngineCallback listener : listeners.keySet()) {
            final Handler handler = listeners.get(listener);
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            try {
                                listener.onProgress(percent);
                            } catch (Exception e) {
                                Logger3.log("libDevice", "exception:" + e.getMessage());
                            }
                        }
                    }
                });
            }
        }
    }

    private void notifyError(final int errorCode, final String errorMessage) {
        // Only the call that flips running from true to false delivers; a second terminal call for
        // the same run, such as an error after a finish, returns here.
        if (!running.compareAndSet(true, false)) {
            return;
        }
        for (final EngineCallback listener : listeners.keySet()) {
            final Handler handler = listeners.get(listener);
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            try {
                                listener.onError(errorCode, errorMessage);
                            } catch (Exception e) {
                                Logger3.log("libDevice", "exception:" + e.getMessage());
                            }
                        }
                    }
                });
            }
        }
        // Clearing after the loop does not stop delivery, since each posted Runnable already holds
        // its listener.
        reset();
    }

    private void notifyFinish(final HSSecurityEngineInfo securityEngineInfo) {
        if (!running.compareAndSet(true, false)) {
            return;
        }
        // The broadcast carries the info object and is limited to this app's package by
        // setPackage; it goes out before the listener calls are posted.
        Intent intent = new Intent("com.tormerio.device.clean.security.ABILITY_MODE_CHANGED");
        intent.putExtra("EXTRA_DATA_ENGINE_INFO", securityEngineInfo);
        intent.setPackage(AppContextHolder.getInstance().getContext().getPackageName());
        AppContextHolder.getInstance().getContext().sendBroadcast(intent);

        for (final EngineCallback listener : listeners.keySet()) {
            final Handler handler = listeners.get(listener);
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            try {
                                listener.onFinish(securityEngineInfo);
                            } catch (Exception e) {
                                Logger3.log("libDevice", "exception:" + e.getMessage());
                            }
                        }
                    }
                });
            }
        }
        reset();
    }

}
