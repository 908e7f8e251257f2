/*
 * Drives two remote requests to SecurityService from the client side: a monitoring run started by
 * startScan, and a one-shot security check started by startCallbackScan. Each start binds with its
 * own RemoteServiceConnector, calls the matching method on the service's SecurityStub interface,
 * and disconnects once a final callback arrives. The monitoring run is guarded by running and
 * reports to the listeners map, posting each event to each listener's Handler. The check is
 * guarded by started and reports only to the callback it was given. A final result or error resets
 * the guarding flag with compareAndSet, so later events are dropped and a new start is accepted.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.device.clean.security.HSSecurityEngineInfo;
import com.tormerio.device.clean.security.SecurityService;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class CallbackScanner {
    /**
     * Set for the length of a monitoring run. compareAndSet on it both blocks a second startScan
     * and lets only one terminal event through.
     */
    private final AtomicBoolean running = new AtomicBoolean();
    /**
     * Plays the same role for startCallbackScan and is independent of running, so a monitoring run
     * and a security check can be in flight together.
     */
    final AtomicBoolean started = new AtomicBoolean();
    /**
     * Maps each listener to the Handler its events are posted on. The concurrent map lets binder
     * threads iterate it while callers add or remove entries, and a listener added twice keeps
     * only its latest Handler.
     */
    private final Map<EngineManager.ProgressListener, Handler> listeners = new ConcurrentHashMap<>();
    /**
     * Holds the stub most recently passed to the service's startMonitoring.
     */
    private MonitorCallback listener;

    public boolean isRunning() {
        return this.running.get();
    }

    /**
     * Does nothing while a run is already active: it neither reconnects nor restarts the remote
     * side, and listeners added meanwhile simply receive the events of the current run.
     */
    public void startScan(final boolean force) {
        if (this.running.compareAndSet(false, true)) {
            final RemoteServiceConnector connector = new RemoteServiceConnector();
            connector.connect(new Intent(AppContextHolder.getInstance().getContext(), SecurityService.class), new RemoteServiceConnector.ConnectionListener() {
                @Override
                public void onConnected(IBinder binder) {
                    // If the run ended before the bind completed (for example through cancel), the
                    // connection is dropped without starting monitoring.
                    if (!CallbackScanner.this.running.get()) {
                        connector.disconnect();
                    } else {
                        try {
                            CallbackScanner.this.listener = new MonitorCallback.MonitorCallbackStub() {
                                @Override
                                public void onStart() throws RemoteException {
                                    CallbackScanner.this.notifyStart();
                                }

                                @Override
                                public void onProgress(int progress) throws RemoteException {
                                    CallbackScanner.this.notifyProgress(progress);
                                }

                                // onFinish ends monitoring, while onStart is only relayed.
                                @Override
                                public void onFinish(long result) throws RemoteException {
                                    CallbackScanner.this.notifyResult(result);
                                    connector.disconnect();
                                }

                                @Override
                                public void onError(int code, String message) throws RemoteException {
                                    CallbackScanner.this.notifyError(code, message);
                                    connector.disconnect();
                                }
                            };
                            // The stub is assigned before the remote call, so events from the
                            // service can reach notifyStart and the other notify methods as soon
                            // as monitoring starts.
                            SecurityBinders.SecurityStub.asInterface(binder).startMonitoring(force, listener);
                        } catch (Exception e) {
                            // Code 4 marks a failure while starting the remote call. The message
                            // is whatever the exception carries and may be null.
                            CallbackScanner.this.notifyError(4, e.getMessage());
                            connector.disconnect();
                        }

                    }
                }

                @Override
                public void onDisconnected() {
                    // Code 5 marks a lost service. If the run already ended, notifyError finds
                    // running false and only the disconnect takes effect.
                    CallbackScanner.this.notifyError(5, "Service Disconnected");
                    connector.disconnect();
                }
            });
        }

    }

    public void startCallbackScan(final EngineManager.CallbackListener callback) {
        if (this.started.compareAndSet(false, true)) {
            // The Handler is resolved once per check, with no Handler given, and the result or
            // error is posted to it.
            final Handler handler = HandlerUtils.resolveHandler((Handler)null);
            final RemoteServiceConnector connector = new RemoteServiceConnector();
            connector.connect(new Intent(AppContextHolder.getInstance().getContext(), SecurityService.class), new RemoteServiceConnector.ConnectionListener() {
                // Reports an error only if started is still true, then resets it and disconnects.
                // A second error, or an error after a result, is therefore ignored.
                final void notifyError(final int code, final String message) {
                    if (CallbackScanner.this.started.compareAndSet(true, false)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError(code, message);
                                }

                            }
                        });
                        connector.disconnect();
                    }

                }

                @Override
                public void onConnected(IBinder binder) {
                    // If the check was already ended before the bind completed, the connection is
                    // dropped without calling startSecurityCheck.
                    if (!CallbackScanner.this.started.get()) {
                        connector.disconnect();
                    } else {
                        try {
                            SecurityBinders.SecurityStub.asInterface(binder).startSecurityCheck(new EngineResultCallback.EngineResultStub() {
                                @Override
                                public void onResult(final HSSecurityEngineInfo info) throws RemoteException {
                                    Logger3.log("libDevice", "securityEngineInfo:" + info);
                                    // The same compareAndSet as in notifyError makes the result
                                    // and the error mutually exclusive; the log line above is
                                    // written even when the result is dropped.
                                    if (CallbackScanner.this.started.compareAndSet(true, false)) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callback != null) {
                                                    callback.onResult(info);
                                                }

                                            }
                                        });
                                        connector.disconnect();
                                    }

                                }

                                @Override
                                public void onError(int code, String message) throws RemoteException {
                                    notifyError(code, message);
                                }
                            });
                        } catch (Exception e) {
                            // Code 4 marks a failure while calling startSecurityCheck; it goes
                            // through the local notifyError, so it resets started rather than
                            // running.
                            this.notifyError(4, e.getMessage());
                        }

                    }
                }

                @Override
                public void onDisconnected() {
                    // Code 5 marks a lost service; after a result or error has been delivered this
                    // does nothing, because started is already false.
                    this.notifyError(5, "Service Disconnected");
                }
            });
        }

    }

    public void cancel() {
        // Reports "Canceled" with code 1 to the listeners only if a monitoring run is active. The
        // started flag and the security check are not touched.
        this.notifyError(1, "Canceled");
        // A separate short-lived connection is used to call stopMonitoring on the service; it is
        // opened even when nothing is running, and it is closed after the call whether or not the
        // call fails.
        final RemoteServiceConnector connector = new RemoteServiceConnector();
        connector.connect(new Intent(AppContextHolder.getInstance().getContext(), SecurityService.class),
                new RemoteServiceConnector.ConnectionListener() {
            @Override
            public void onConnected(IBinder binder) {
                try {
                    SecurityBinders.SecurityStub.asInterface(binder).stopMonitoring();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                connector.disconnect();
            }

            @Override
            public void onDisconnected() {
                connector.disconnect();
            }
        });
    }

    public void addListener(EngineManager.ProgressListener progressListener) {
        this.addListener(progressListener, (Handler)null);
    }

    /**
     * A null listener is ignored. The Handler comes from HandlerUtils.resolveHandler, which the
     * one-argument overload calls with null.
     */
    public void addListener(EngineManager.ProgressListener progressListener, Handler handler) {
        if (progressListener != null) {
            this.listeners.put(progressListener, HandlerUtils.resolveHandler(handler));
        }

    }

    /**
     * Listeners are removed before cancel, so the "Canceled" error is posted to nobody, but
     * running is still reset and the remote stop is still sent.
     */
    public void clearListeners() {
        this.listeners.clear();
        this.cancel();
    }

    private void notifyStart() {
        // The start and progress are dropped once the run has ended.
        if (this.running.get()) {
            Iterator<EngineManager.ProgressListener> iter = this.listeners.keySet().iterator();
            while(iter.hasNext()) {
                final EngineManager.ProgressListener progressListener = iter.next();
                // get can return null when a listener is removed between reading the key set and
                // this lookup; such a listener is skipped.
                Handler handler = this.listeners.get(progressListener);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressListener != null) {
                                progressListener.onStart();
                            }

                        }
                    });
                }
            }
        }

    }

    /**
     * Like notifyStart, progress is posted to each listener only while running is set. Keys of the
     * concurrent map are never null, so the Runnable calls the listener directly.
     */
    private void notifyProgress(final int progress) {
        if (this.running.get()) {
            Iterator<EngineManager.ProgressListener> iter = this.listeners.keySet().iterator();
            while(iter.hasNext()) {
                final EngineManager.ProgressListener progressListener = iter.next();
                Handler handler = this.listeners.get(progressListener);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressListener.onProgress(progress);
                        }
                    });
                }
            }
        }

    }

    private void notifyResult(final long result) {
        // Only the first of result and error is reported.
        if (this.running.compareAndSet(true, false)) {
            Iterator<EngineManager.ProgressListener> iter = this.listeners.keySet().iterator();
            while(iter.hasNext()) {
                final EngineManager.ProgressListener progressListener = iter.next();
                Handler handler = this.listeners.get(progressListener);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressListener != null) {
                                progressListener.onResult(result);
                            }

                        }
                    });
                }
            }

            // After the result is posted, the map is emptied, so listeners must be added again
            // before the next run; the posted Runnables still hold their own listener references.
            this.listeners.clear();
        }

    }

    /**
     * Shares the compareAndSet rule of notifyResult. Codes used in this class are 1 for cancel, 4
     * for a failed start and 5 for a lost service, plus any code the service passes to onError.
     */
    private void notifyError(final int code, final String message) {
        if (this.running.compareAndSet(true, false)) {
            Iterator<EngineManager.ProgressListener> iter = this.listeners.keySet().iterator();
            while(iter.hasNext()) {
                final EngineManager.ProgressListener progressListener = iter.next();
                Handler handler = this.listeners.get(progressListener);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressListener != null) {
                                progressListener.onError(code, message);
                            }

                        }
                    });
                }
            }

            // Emptied for the same reason as in notifyResult.
            this.listeners.clear();
        }

    }
}
