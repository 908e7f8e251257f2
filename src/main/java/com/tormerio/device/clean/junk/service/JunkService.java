/*
 * Service whose binding hands clients the binder from JunkBinderProvider, logging only its
 * creation.
 */
package com.tormerio.device.clean.junk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selrotor.booster.JunkBinderProvider;
import com.selrotor.booster.Logger3;

public class JunkService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger3.log("libDevice", "JunkService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        return JunkBinderProvider.getBinder();
    }
}
