/*
 * Runs a remote app scan or a list scan in SecurityService and fans its results out to
 * EngineManager.ScanCallback listeners, each on its own Handler. startScan and startListScan share
 * the running flag, so only one of them can be in flight per dispatcher, and a second start while
 * running does nothing. Each start binds with a new RemoteServiceConnector and hands the service a
 * ScanCallback stub that collects items into a list of its own; on success that list is passed to
 * notifyFinished. Success, failure, cancel and disconnect each reach listeners only through a
 * compareAndSet on running, so only the first of them is delivered, and the map is then emptied.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.tormerio.device.clean.security.HSSecurityInfo;
import com.tormerio.device.clean.security.SecurityService;
import com.tormerio.device.common.HSAppFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScanDispatcher {
    /**
     * Package-private and shared by both scan kinds; true from a successful start until the first
     * terminal event.
     */
    final AtomicBoolean running = new AtomicBoolean();
    /**
     * Concurrent, so binder threads can iterate it while callers add or remove listeners.
     */
    private final Map<EngineManager.ScanCallback, Handler> listeners = new ConcurrentHashMap<>();
    /**
     * Holds the stub most recently handed to the service by either start method.
     */
    ScanCallback listener;

    public void startScan(final int matchFlags, final HSAppFilter filter) {
        if (this.running.compareAndSet(false, true)) {
            final RemoteServiceConnector connector = new RemoteServiceConnector();
            connector.connect(new Intent(AppContextHolder.getInstance().getContext(), SecurityService.class), new RemoteServiceConnector.ConnectionListener() {
                @Override
                public void onConnected(IBinder binder) {
                    if (!ScanDispatcher.this.running.get()) {
                        connector.disconnect();
                    } else {
                        try {
                            listener = new ScanCallback.ScanCallbackStub() {
                                // A new list is built for each stub, so results never carry over
                                // from one run to the next.
                                List<HSSecurityInfo> results = new ArrayList<>();

                                @Override
                                public void onTotalCount(int progress) throws RemoteException {
                                    notifyProgress(progress);
                                }

                                @Override
                                public void onPathScanned(int index, String message) throws RemoteException {
                                    HSSecurityInfo info = new HSSecurityInfo();
                                    // A scanned file is reported as a result for that index, a
                                    // file item built from its path. In this scan it is not added
                                    // to the list passed to onFinished.
                                    info.setType(2).setPath(message);
                                    notifyResult(index, info);
                                }

                                @Override
                                public void onItemScanned(int index, HSSecurityInfo info) throws RemoteException {
                                    // Only items reported this way end up in the list passed to
                                    // onFinished.
                                    this.results.add(info);
                                    notifyResult(index, info);
                                }

                                @Override
                                public void onSucceeded() throws RemoteException {
                                    notifyFinished(this.results);
                                    connector.disconnect();
                                }

                                @Override
                                public void onFailed(int code, String message) throws RemoteException {
                                    ScanDispatcher.this.notifyError(code, message);
                                    connector.disconnect();
                                }
                            };
                            // matchFlags and filter go unchanged to the service's startAppScan,
                            // with no item list.
                            SecurityBinders.SecurityStub.asInterface(binder).startAppScan(matchFlags, filter, listener);
                        } catch (Exception e) {
                            // Code 4 marks a failure while starting the remote scan; code 5 below
                            // marks a lost service.
                            ScanDispatcher.this.notifyError(4, e.getMessage());
                            connector.disconnect();
                        }
                    }
                }

                @Override
                public void onDisconnected() {
                    ScanDispatcher.this.notifyError(5, "Service Disconnected");
                    connector.disconnect();
                }
            });
        }
    }

    /**
     * Scans the given items through the service's startSecurityScan; ignored while any scan of
     * this dispatcher is running.
     */
    public void startListScan(final List<HSSecurityInfo> list) {
        if (this.running.compareAndSet(false, true)) {
            final RemoteServiceConnector connector = new RemoteServiceConnector();
            connector.connect(new Intent(AppContextHolder.getInstance().getContext(), SecurityService.class), new RemoteServiceConnector.ConnectionListener() {
                @Override
                public void onConnected(IBinder binder) {
                    if (!ScanDispatcher.this.running.get()) {
                        connector.disconnect();
                    } else {
                        try {
                            ScanDispatcher.this.listener = new ScanCallback.ScanCallbackStub() {
                                List<HSSecurityInfo> results = new ArrayList<>();

                                @Override
                                public void onTotalCount(int progress) throws RemoteException {
                                    ScanDispatcher.this.notifyProgress(progress);
                                }

                                @Override
                                public void onPathScanned(int index, String message) throws RemoteException {
                                    HSSecurityInfo info = new HSSecurityInfo();
                                    info.setType(2).setPath(message);
                                    // Unlike startScan, scanned files are kept in the final list
                                    // here.
                                    this.results.add(info);
                                    ScanDispatcher.this.notifyResult(index, info);
                                }

                                @Override
                                public void onItemScanned(int index, HSSecurityInfo info) throws RemoteException {
                                    ScanDispatcher.this.notifyResult(index, info);
                                    this.results.add(info);
                                }

                                @Override
                                public void onSucceeded() throws RemoteException {
                                    // Collections.sort is stable, so items with equal danger
                                    // levels keep the order in which they arrived; the order
                                    // between levels is set by HandlerUtils.compareInts.
                                    Collections.sort(this.results, new Comparator() {
                                        @Override
                                        public int compare(Object first, Object second) {
                                            return this.compareByDanger((HSSecurityInfo)first, (HSSecurityInfo)second);
                                        }

                                        public int compareByDanger(HSSecurityInfo first, HSSecurityInfo second) {
                                            return HandlerUtils.compareInts(first.getDangerLevel(), second.getDangerLevel());
                                        }
                                    });
                                    // The listeners receive this very list, not a copy.
                                    ScanDispatcher.this.notifyFinished(this.results);
                                    connector.disconnect();
                                }

                                @Override
                                public void onFailed(int code, String message) throws RemoteException {
                                    ScanDispatcher.this.notifyError(code, message);
                                    connector.disconnect();
                                }
                            };
                            SecurityBinders.SecurityStub.asInterface(binder).startSecurityScan(list, listener);
                        } catch (Exception e) {
                            ScanDispatcher.this.notifyError(4, e.getMessage());
                            connector.disconnect();
                        }
                    }
                }

                @Override
                public void onDisconnected() {
                    ScanDispatcher.this.notifyError(5, "Service Disconnected");
                    connector.disconnect();
                }
            });
        }
    }

    public void cancel() {
        // Reports "Canceled" with code 1 to listeners and resets running only if a scan is active.
        this.notifyError(1, "Canceled");
        // The remote stop goes over its own connection, which is closed after the call whether or
        // not it fails; any exception from stopAppScan is discarded.
        final RemoteServiceConnector connector = new RemoteServiceConnector();
        connector.connect(new Intent(AppContextHolder.getInstance().getContext(), SecurityService.class),
                new RemoteServiceConnector.ConnectionListener() {
            @Override
            public void onConnected(IBinder binder) {
                try {
                    SecurityBinders.SecurityStub.asInterface(binder).stopAppScan();
                } catch (Exception e) {
                }

                connector.disconnect();
            }

            @Override
            public void onDisconnected() {
                connector.disconnect();
            }
        });
    }

    /**
     * A null callback is ignored; there is no one-argument overload here, but a null Handler is
     * still resolved by HandlerUtils.resolveHandler.
     */
    public void addListener(EngineManager.ScanCallback callback, Handler handler) {
        if (callback != null) {
            this.listeners.put(callback, HandlerUtils.resolveHandler(handler));
        }

    }

    /**
     * Removing the last listener cancels the scan. Because finished scans leave the map empty,
     * removing any non-null callback then also triggers cancel, which sends stopAppScan to the
     * service.
     */
    public void removeListener(EngineManager.ScanCallback callback) {
        if (callback != null) {
            this.listeners.remove(callback);
            if (this.listeners.isEmpty()) {
                this.cancel();
            }
        }

    }

    public boolean isRunning() {
        return this.running.get();
    }

    /**
     * Posted only while running. Keys of the concurrent map are never null, so the Runnable calls
     * the callback directly.
     */
    private void notifyProgress(final int progress) {
        if (this.running.get()) {
            Iterator<EngineManager.ScanCallback> iter = this.listeners.keySet().iterator();
            while(iter.hasNext()) {
                final EngineManager.ScanCallback callback = iter.next();
                Handler handler = this.listeners.get(callback);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(progress);
                        }
                    });
                }
            }
        }

    }

    /**
     * Each result is posted to each listener with the index the service gave; results arriving
     * after the scan ended are dropped.
     */
    private void notifyResult(final int index, final HSSecurityInfo info) {
        if (this.running.get()) {
            Iterator<EngineManager.ScanCallback> iter = this.listeners.keySet().iterator();
            while(iter.hasNext()) {
                final EngineManager.ScanCallback callback = iter.next();
                Handler handler = this.listeners.get(callback);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(index, info);
                        }
                    });
                }
            }
        }

    }

    /**
     * The code is 1, 4 or 5 from this class, or whatever the service passed to onFailed.
     */
    private void notifyError(final int code, final String message) {
        if (this.running.compareAndSet(true, false)) {
            Iterator<EngineManager.ScanCallback> iter = this.listeners.keySet().iterator();
            while(iter.hasNext()) {
                final EngineManager.ScanCallback callback = iter.next();
                Handler handler = this.listeners.get(callback);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(code, message);
                            }
                        }
                    });
                }
            }

            this.listeners.clear();
        }

    }

    /**
     * Package-private so the stubs can call it. Like notifyError, it passes only if running is
     * still true, and it then empties the map so the next run starts with no listeners.
     */
    final void notifyFinished(final List<HSSecurityInfo> results) {
        if (this.running.compareAndSet(true, false)) {
            Iterator<EngineManager.ScanCallback> iter = this.listeners.keySet().iterator();
            while(iter.hasNext()) {
                final EngineManager.ScanCallback callback = iter.next();
                Handler handler = this.listeners.get(callback);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFinished(results);
                            }
                        }
                    });
                }
            }

            this.listeners.clear();
        }

    }
}
