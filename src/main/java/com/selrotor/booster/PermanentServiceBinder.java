package com.selrotor.booster;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.device.permanent.PermanentService;

/**
 * Process-wide singleton that binds to PermanentService on demand and forwards keepAlive over
 * binder.
 */
class PermanentServiceBinder {
    private PermanentServiceInterface remote;
    private boolean pendingKeepAlive, pendingPing;
    private ServiceConnection connection;

    private PermanentServiceBinder() {}

    /**
     * Holder idiom: the instance is created on the first call, and class initialization makes that
     * thread-safe.
     */
    static PermanentServiceBinder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static class InstanceHolder {
        private static final PermanentServiceBinder INSTANCE = new PermanentServiceBinder();
    }

    /**
     * A non-null connection means a bind is already pending or live, so only one bind is ever in
     * flight.
     */
    private synchronized void bindPermanentService() {
        PermanentLogger.info("PermanentServiceBindingManager_DevLog", "bindPermanentService");
        if (connection != null) {
            PermanentLogger.info("PermanentServiceBindingManager_DevLog", "is keepingAlive, skip");
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PermanentLogger.info("PermanentServiceBindingManager_DevLog", "onServiceConnected");
                // Takes the same lock as keepAlive, so remote and the pending flags change
                // atomically.
                synchronized (PermanentServiceBinder.this) {
                    remote = PermanentServiceInterface.Stub.asInterface(service);
                    if (remote != null) {
                        // Replays requests made before the connection existed. The flags stay set,
                        // so every reconnect replays them.
                        if (pendingKeepAlive) {
                            try {
                                remote.keepAlive();
                            } catch (RemoteException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                        if (pendingPing) {
                            try {
                                remote.ping();
                            } catch (RemoteException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                PermanentLogger.info("PermanentServiceBindingManager_DevLog", "onServiceDisconnected");
                synchronized (PermanentServiceBinder.this) {
                    // Unbinding and clearing connection lets the next keepAlive start a fresh
                    // bind.
                    if (connection != null) {
                        try {
                            PermanentKeepAliveManager.getContext().unbindService(connection);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        connection = null;
                    }
                    remote = null;
                }
            }
        };
        Context context = PermanentKeepAliveManager.getContext();
        context.bindService(new Intent(context, PermanentService.class), connection, Context.BIND_AUTO_CREATE);
    }

    synchronized void keepAlive() {
        PermanentLogger.info("PermanentServiceBindingManager_DevLog", "keepAlive");
        if (remote != null) {
            try {
                remote.keepAlive();
            } catch (RemoteException e) {
                ThrowableExtension.printStackTrace(e);
            }
            return;
        }
        // Queues the request; onServiceConnected sends it once the interface arrives.
        pendingKeepAlive = true;
        bindPermanentService();
    }

}
