/*
 * Runs one engine update at a time. checkToUpdate claims the updating flag and ends automatic runs
 * with an error when HandlerUtils.isWifiAvailable is false. Otherwise it notifies start, checks
 * for an update and either finishes at once with 0 or downloads it through startUpdate. Progress
 * and terminal events go to each registered callback through the Handler stored for it.
 * notifyFinish and notifyError deliver only for whichever call first flips updating back to false;
 * finish also records the update time, and both end with clearListeners, which drops all callbacks
 * and stops the engine update.
 */
package com.selrotor.booster;

import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.avl.engine.AVLCheckUpdate;
import com.avl.engine.AVLEngine;
import com.avl.engine.AVLUpdateCallback;
import com.avl.engine.AVLUpdateCheckCallBack;
import com.tormerio.device.clean.security.HSSecurityEngineInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateManager {

    /**
     * Maps each callback to its Handler. It is concurrent so the notify loops can iterate while
     * listeners are added or cleared.
     */
    private final Map<MonitorCallback, Handler> listeners = new ConcurrentHashMap<>();

    /**
     * True from the moment checkToUpdate claims it until the first notifyFinish or notifyError
     * clears it.
     */
    private final AtomicBoolean updating = new AtomicBoolean(false);
    /**
     * Exposed through isUserTriggered; it also lets a user-started run skip the Wi-Fi check.
     */
    private final AtomicBoolean userTriggered = new AtomicBoolean(false);

    public boolean isUpdating() {
        return updating.get();
    }

    public boolean isUserTriggered() {
        return userTriggered.get();
    }

    public void checkToUpdate(boolean userTrigger) {
        // Set before the busy check, so a user request made during an automatic run still marks
        // that run as user triggered. A new run resets the flag to this call's value.
        userTriggered.set(userTriggered.get() || userTrigger);

        if (!updating.compareAndSet(false, true)) {
            return;
        }
        userTriggered.set(userTrigger);

        // An automatic run without Wi-Fi ends with error 1 before notifyStart, so listeners see
        // only onError.
        if (!userTriggered.get() && !HandlerUtils.isWifiAvailable()) {
            notifyError(1, "not active Trigger and wifi not available");
            return;
        }

        Logger3.log("libDevice", "checkToUpdate,userTrigger:" + userTrigger);

        notifyStart();
        checkUpdate(new EngineResultCallback() {
            @Override
            public void onResult(HSSecurityEngineInfo securityEngineInfo) throws RemoteException {
                // needsUpdate decides between downloading and finishing with 0 as the result.
                if (securityEngineInfo.needsUpdate()) {
                    UpdateManager.this.startUpdate();
                } else {
                    notifyFinish(0);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) throws RemoteException {
                // Check errors, including init failure and engine return codes, end the run
                // through notifyError.
                notifyError(errorCode, errorMessage);
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });

    }

    /**
     * Can be called on its own without claiming updating. The engine's return code is mapped to a
     * synchronous onError unless it is 0, in which case the result comes only through
     * updateCheckEnd; for example, -3 gives onError(10, is updating). Exceptions thrown by the
     * callback are caught and printed.
     */
    public void checkUpdate(final EngineResultCallback callback) {
        int result = EngineHelper.initEngine();
        if (result == 1001) {
            if (callback != null) {
                try {
                    callback.onError(result, "init AVLEngine failed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        int updateResult = AVLEngine.checkUpdate(new AVLUpdateCheckCallBack() {

            @Override
            public void updateCheckStart() {
            }

            @Override
            public void updateCheckEnd(AVLCheckUpdate update) {
                Logger3.log("libDevice", "avlCheckUpdate:" + update);

                try {
                    if (callback != null) {
                        HSSecurityEngineInfo engineInfo = new HSSecurityEngineInfo(update);
                        callback.onResult(engineInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        String errorMessage = "";
        // 1004 stays for -1 and any unlisted value.
        int errorCode = 1004;

        Logger3.log("libDevice", "checkUpdateResult:" + updateResult);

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
            if (errorCode != 1006) {
                try {
                    callback.onError(errorCode, errorMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void cancelUpdate() {
        // notifyError ends the run first. Its clearListeners call re-enters cancelUpdate, whose
        // notifyError returns at once because updating is already false, so when an update is
        // running, AVLEngine.stopUpdate runs twice on this path.
        notifyError(1, "Canceled");
        try {
            AVLEngine.stopUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addListener(MonitorCallback listener) {
        addListener(listener, null);
    }

    public void addListener(MonitorCallback listener, Handler handler) {
        if (listener != null) {
            listeners.put(listener, HandlerUtils.resolveHandler(handler));
        }
    }

    /**
     * Called at the end of each terminal notification, so every finish and error also calls
     * cancelUpdate and stopUpdate.
     */
    public void clearListeners() {
        listeners.clear();
        cancelUpdate();
    }


    private void startUpdate() {
        // The engine is initialized again right before the update; a failure ends the run with
        // 1001.
        int initResult = EngineHelper.initEngine();
        if (initResult == 1001) {
            notifyError(initResult, "init AVLEngine failed");
            return;
        }

        AVLEngine.update(new AVLUpdateCallback() {

            @Override
            public void updateStart() {

            }

            @Override
            public void updateProgress(int percent) {
                Logger3.log("libDevice", "percent:" + percent);
                notifyProgress(percent);
            }

            @Override
            public void updateEnd(int result) {
                // A negative updateEnd result ends the run with 2002; any other value counts as
                // success and is passed to onFinish.
                if (result < 0) {
                    notifyError(2002, "Engine result:update failed");
                } else {
                    // SecurityDataHelper's app info is cleared 3000 ms later on the Handler from
                    // resolveHandler(null), while the finish is notified right away.
                    HandlerUtils.resolveHandler((Handler) null).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SecurityDataHelper.getInstance().clearAppInfo();
                        }
                    }, 3000);
                    InterProcessPreferences prefs = InterProcessPreferences.create(AppContextHolder.getInstance().getContext(), "LIB_CLEAN_PREFS");
                    // The FIRST_SCAN_AFTER_UPDATE_AVL flag is stored in LIB_CLEAN_PREFS before
                    // listeners hear of the finish.
                    prefs.putBooleanInterProcess("FIRST_SCAN_AFTER_UPDATE_AVL", true);
                    notifyFinish(result);
                }
            }
        });
    }

    private void notifyStart() {
        // Start and progress only read updating; once the run has ended they send nothing.
        if (!updating.get()) {
            return;
        }
        for (final MonitorCallback listener : listeners.keySet()) {
            final Handler handler = listeners.get(listener);
            if (handler != null) {
                // Each call is posted to the listener's own Handler, and any exception it throws
                // is caught and logged.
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
        if (!updating.get()) {
            return;
        }
        for (final MonitorCallback listener : listeners.keySet()) {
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

    private void notifyFinish(final long result) {
        // Only the call that flips updating to false delivers; later terminal calls for the same
        // run return here.
        if (!updating.compareAndSet(true, false)) {
            return;
        }
        InterProcessPreferences prefs = InterProcessPreferences.create(AppContextHolder.getInstance()
                .getContext(), "LIB_CLEAN_PREFS");
        // The update time is recorded only on success, before any listener is told.
        prefs.putLongInterProcess("KEY_SECURITY_UPDATED_TIME", System.currentTimeMillis());

        for (final MonitorCallback listener : listeners.keySet()) {
            final Handler handler = listeners.get(listener);
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            try {
                                listener.onFinish(result);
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
        clearListeners();
    }

    private void notifyError(final int errorCode, final String errorMessage) {
        // Also reached from cancelUpdate; when no update is running it returns without notifying
        // anyone.
        if (!updating.compareAndSet(true, false)) {
            return;
        }
        for (final MonitorCallback listener : listeners.keySet()) {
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
        clearListeners();
    }
}
