package com.tormerio.device.permanent;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selrotor.booster.PermanentLogger;

/**
 * Runs in a process of its own and stays bound to PermanentService: while either process lives,
 * the binding brings the other one back.
 */
public class PermanentDaemonService extends Service {
    private static final String TAG = "PermanentDaemonService";

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PermanentLogger.debug(TAG, "bound to " + name);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service's process died; binding again restarts it.
            PermanentLogger.info(TAG, "lost " + name + ", binding again");
            bindPermanentService();
        }
    };

    private boolean bound;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!bound) {
            bindPermanentService();
        }
        return START_STICKY;
    }

    private void bindPermanentService() {
        bound = bindService(new Intent(this, PermanentService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        super.onDestroy();
    }
}
