/*
 * Runs a remote engine scan in SecurityService for a set of EngineListener objects, each paired
 * with the Handler its callbacks are posted on. startEngineScan sets running, binds through
 * RemoteServiceConnector, and passes an EngineCallback stub to the service's startEngineScan. The
 * stub turns remote start, progress, finish and error into posts to every listener. Finish, error
 * and disconnect clear running and empty the listener map, so listeners have to be added again
 * before the next scan.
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

public class EngineScanner {
    /**
     * Set for the length of a scan. compareAndSet on it blocks a second start and lets only the
     * first of result and error reach listeners.
     */
    private final AtomicBoolean running = new AtomicBoolean();
    /**
     * Maps each listener to its Handler; the concurrent map allows binder-thread iteration while
     * callers add or clear entries.
     */
    private final Map<EngineManager.EngineListener, Handler> listeners = new ConcurrentHashMap<>();
    /**
     * Holds the stub most recently passed to the service.
     */
    private EngineCallback listener;

    public boolean isRunning() {
        return this.running.get();
    }

    /**
     * Ignored while a scan is running; scanFlag is passed unchanged to the service's
     * startEngineScan.
     */
    public void startEngineScan(final int scanFlag) {
        if (this.running.compareAndSet(false, true)) {
            final RemoteServiceConnector connector = new RemoteServiceConnector();
            connector.connect(new Intent(AppContextHolder.getInstance().getContext(), SecurityService.class), new RemoteServiceConnector.ConnectionListener() {
                @Override
                public void onConnected(IBinder binder) {
                    // If the scan was ended before the bind completed, the connection is dropped
                    // without starting the remote scan.
                    if (!EngineScanner.this.running.get()) {
                        connector.disconnect();
                    } else {
                        try {
                            EngineScanner.this.listener = new EngineCallback.EngineCallbackStub() {
                                @Override
                                public void onStart() throws RemoteException {
                                    // The remote start event is relayed through notifyComplete,
                                    // which calls onStart on each listener.
                                    EngineScanner.this.notifyComplete();
                                }

                                @Override
                                public void onProgress(int progress) throws RemoteException {
                                    EngineScanner.this.notifyProgress(progress);
                                }

                                @Override
                                public void onFinish(HSSecurityEngineInfo info) throws RemoteException {
                                    EngineScanner.this.notifyResult(info);
                                    connector.disconnect();
                                }

                                @Override
                                public void onError(int code, String message) throws RemoteException {
                                    EngineScanner.this.notifyError(code, message);
                                    connector.disconnect();
                                }
                            };
                            SecurityBinders.SecurityStub.asInterface(binder).startEngineScan(scanFlag, listener);
                        } catch (Exception e) {
                            // Code 4 marks a failure while starting the remote scan; code 5 below
                            // marks a lost service.
                            EngineScanner.this.notifyError(4, e.getMessage());
                            connector.disconnect();
                        }

                    }
                }

                @Override
                public void onDisconnected() {
                    EngineScanner.this.notifyError(5, "Service Disconnected");
                    connector.disconnect();
                }
            });
        }

    }

    /**
     * Unlike the cancel methods of CallbackScanner and ScanDispatcher, this one notifies no
     * listener and leaves running set. The scan ends locally only when a finish, error or
     * disconnect arrives. The stop is sent on a new connection, which is closed after the call
     * whether or not it fails.
     */
    public void cancel() {
        final RemoteServiceConnector connector = new RemoteServiceConnector();
        connector.connect(new Intent(AppContextHolder.getInstance().getContext(), SecurityService.class),
                new RemoteServiceConnector.ConnectionListener() {
                    @Override
                    public void onConnected(IBinder binder) {
                        try {
                            SecurityBinders.SecurityStub.asInterface(binder).stopEngineScan();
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

    public void addListener(EngineManager.EngineListener engineListener) {
        this.addListener(engineListener, (Handler)null);
    }

    /**
     * A null listener is ignored, and a null Handler is passed to HandlerUtils.resolveHandler to
     * choose one.
     */
    public void addListener(EngineManager.EngineListener engineListener, Handler handler) {
        if (engineListener != null) {
            this.listeners.put(engineListener, HandlerUtils.resolveHandler(handler));
        }

    }

    /**
     * This also sends a remote stop on a fresh connection.
     */
    public void clearListeners() {
        this.listeners.clear();
        this.cancel();
    }

    /**
     * Posts onStart to each listener only while a scan is running. A listener removed between
     * reading the key set and the get lookup has no Handler and is skipped.
     */
    private void notifyComplete() {
        if (this.running.get()) {
            Iterator<EngineManager.EngineListener> iter = this.listeners.keySet().iterator();
            while(iter.hasNext()) {
                final EngineManager.EngineListener engineListener = iter.next();
                Handler handler = this.listeners.get(engineListener);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (engineListener != null) {
                                engineListener.onStart();
                            }

                        }
                    });
                }
            }
        }

    }

    /**
     * Posts progress only while running. Keys of the concurrent map are never null, so the
     * Runnable calls the listener directly.
     */
    private void notifyProgress(final int progress) {
        if (this.running.get()) {
            Iterator<EngineManager.EngineListener> iter = this.listeners.keySet().iterator();
            while(iter.hasNext()) {
                final EngineManager.EngineListener engineListener = iter.next();
                Handler handler = this.listeners.get(engineListener);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            engineListener.onProgressUpdated(progress);
                        }
                    });
                }
            }
        }

    }

    /**
     * Only the first terminal event passes the compareAndSet, so a finish after an error, or the
     * reverse, is dropped.
     */
    private void notifyResult(final HSSecurityEngineInfo info) {
        if (this.running.compareAndSet(true, false)) {
            Iterator<EngineManager.EngineListener> iter = this.listeners.keySet().iterator();
            while(iter.hasNext()) {
                final EngineManager.EngineListener engineListener = iter.next();
                Handler handler = this.listeners.get(engineListener);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (engineListener != null) {
                                engineListener.onScanCompleted(info);
                            }

                        }
                    });
                }
            }

            // Emptying the map ends the listeners' registration with this scan; later progress is
            // also dropped, because running is now false.
            this.listeners.clear();
        }

    }

    /**
     * The code is 4 or 5 from this class, or whatever the service passed to onError.
     */
    private void notifyError(final int code, final String message) {
        if (this.running.compareAndSet(true, false)) {
            Iterator<EngineManager.EngineListener> iter = this.listeners.keySet().iterator();
            while(iter.hasNext()) {
                final EngineManager.EngineListener engineListener = iter.next();
                Handler handler = this.listeners.get(engineListener);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (engineListener != null) {
                                engineListener.onFailed(code, message);
                            }

                        }
                    });
                }
            }

            this.listeners.clear();
        }

    }
}
