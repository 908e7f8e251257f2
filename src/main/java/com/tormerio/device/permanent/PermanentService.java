package com.tormerio.device.permanent;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selrotor.booster.PermanentKeepAliveManager;
import com.selrotor.booster.PermanentLogger;
import com.selrotor.booster.PermanentServiceInterface;

/**
 * The service that keeps the app's :work process alive by running in the foreground with the
 * app's ongoing notification, which the app supplies through the Callback given to
 * PermanentStarter. Other processes reach it through PermanentServiceInterface.
 */
public class PermanentService extends Service {
    private static final String TAG = "PermanentService";

    /**
     * The app's side of the keep-alive service.
     */
    public interface Callback {
        /** The service has been created. */
        void onServiceCreated();

        /** The service is being destroyed. */
        void onServiceDestroyed();

        /** The notification to run in the foreground with; null to stay in the background. */
        Notification getForegroundNotification();

        /** Id of that notification. */
        int getForegroundNotificationId();
    }

    private final PermanentServiceInterface.Stub binder = new PermanentServiceInterface.Stub() {
        @Override
        public void ping() {
            PermanentLogger.debug(TAG, "ping");
        }

        @Override
        public void keepAlive() {
            showInForeground();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        PermanentService.Callback callback = PermanentKeepAliveManager.permanentCallback;
        if (callback != null) {
            callback.onServiceCreated();
        }
        showInForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showInForeground();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        PermanentService.Callback callback = PermanentKeepAliveManager.permanentCallback;
        if (callback != null) {
            callback.onServiceDestroyed();
        }
        super.onDestroy();
    }

    /**
     * Asks the callback each time, so a switched-off notification takes the service out of the
     * foreground.
     */
    private void showInForeground() {
        PermanentService.Callback callback = PermanentKeepAliveManager.permanentCallback;
        Notification notification = callback != null ? callback.getForegroundNotification() : null;
        if (notification != null) {
            startForeground(callback.getForegroundNotificationId(), notification);
        } else {
            stopForeground(true);
        }
        PermanentLogger.debug(TAG, "foreground: " + (notification != null));
    }
}
