/*
 * Binds to a service through the application context and reports connects and disconnects to one
 * ConnectionListener on a chosen Handler. bindService leads to onServiceConnected, which links a
 * death recipient, stores the binder and marks the connection. Binder death,
 * onServiceDisconnected, a bind that throws, and disconnect all go through notifyDisconnected.
 * Both notify methods switch connected by compare-and-set, so duplicate service events and
 * overlapping disconnect paths give one callback each. Calling connect again while connected
 * delivers onConnected again.
 */
package com.selrotor.booster;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 断开连接之后不会自动重连;
 */
public class RemoteServiceConnector {

    private AtomicBoolean connected = new AtomicBoolean(false);

    /**
     * Replaced by every connect call, so a later call also redirects callbacks for the current
     * connection.
     */
    private Handler handler;
    private ConnectionListener listener;
    private IBinder binder;

    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Logger3.log("libDevice", "service died, thread:" + Thread.currentThread().getName());
            notifyDisconnected();
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Linking comes first, so a service that is already dead throws here; binder then
                // stays unset and onConnected is not sent.
                service.linkToDeath(deathRecipient, 0);
                binder = service;
                notifyConnected();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                Logger3.log("libDevice", "err:" +e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger3.log("libDevice", "ComponentName:" + name + " thread:" + Thread.currentThread().getName());
            notifyDisconnected();
        }
    };

    public RemoteServiceConnector() {
    }

    public void connect(Intent intent, ConnectionListener listener) {
        connect(intent, listener, null);
    }

    public void connect(Intent intent, ConnectionListener listener, Handler handler) {
        this.listener = listener;
        this.handler = HandlerUtils.resolveHandler(handler);

        // Already bound: onConnected goes to the new listener without binding again.
        if (connected.get() && binder != null) {
            dispatchConnected();
            return;
        }

        // Returns with no callback when there is no context or no intent.
        if (AppContextHolder.getInstance().getContext() == null || intent == null) {
            return;
        }
        try {
            AppContextHolder.getInstance().getContext().bindService(intent,
                    serviceConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            Logger3.log("libDevice", "error-->" + e);
            // notifyDisconnected acts only while connected is true, so a bind that throws before
            // any connection reports nothing.
            notifyDisconnected();
        }
    }

    public void disconnect() {
        try {
            // Unbinds whether or not a binder is currently held. The finally block still reports a
            // disconnect if connected.
            if (serviceConnection != null) {
                if (AppContextHolder.getInstance().getContext() != null) {
                    AppContextHolder.getInstance().getContext().unbindService(serviceConnection);
                }
            }
        } catch (Throwable e) {
            Logger3.log("libDevice", "error-->" + e);
        } finally {
            notifyDisconnected();
        }
    }

    private void notifyConnected() {

        if (connected.compareAndSet(false, true)) {
            dispatchConnected();
        }
    }

    private void dispatchConnected() {
        // Runs directly when already on the handler's looper, otherwise it is posted; on that
        // thread, the connected branch of connect therefore delivers onConnected before connect
        // returns.
        if (handler.getLooper() == Looper.myLooper()) {
            if (listener != null) {
                listener.onConnected(binder);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onConnected(binder);
                    }
                }
            });
        }
    }

    private void notifyDisconnected() {
        // Only the first disconnect path to flip the flag unlinks, clears the binder and notifies
        // the listener.
        if (connected.compareAndSet(true, false)) {
            // unlinkToDeath may fail, e.g. when the binder is already gone
            try {
                binder.unlinkToDeath(deathRecipient, 0);
            } catch (Exception e) {
            }
            binder = null;

            if (handler.getLooper() == Looper.myLooper()) {
                if (listener != null) {
                    listener.onDisconnected();
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDisconnected();
                        }
                    }
                });
            }
        }
    }


    public interface ConnectionListener {

        /**
         * 绑定Service成功后回调（回调线程为connect时指定的Handler线程）
         */
        void onConnected(IBinder iBinder);

        /**
         * 已连接状态下断开后回调（回调线程为connect时指定的Handler线程）
         */
        void onDisconnected();
    }


}
