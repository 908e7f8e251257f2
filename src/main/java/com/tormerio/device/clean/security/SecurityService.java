package com.tormerio.device.clean.security;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selrotor.booster.BoosterManager2;

/**
 * Hosts the security engine for every process of the app: binding hands out the one
 * BoosterManager2, which runs the scans, engine switches and database updates.
 */
public class SecurityService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return BoosterManager2.getInstance();
    }
}
