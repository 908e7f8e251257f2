/*
 * Service that exposes the binder from MemoryBinderProvider to bound clients and logs its creation
 * and destruction.
 */
package com.tormerio.device.clean.memory;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selrotor.booster.Logger3;
import com.selrotor.booster.MemoryBinderProvider;

public class MemoryService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger3.log("libDevice", "MemoryService.onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system restart the service with a null intent after killing it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger3.log("libDevice", "MemoryService.onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return MemoryBinderProvider.getBinder();
    }
}
