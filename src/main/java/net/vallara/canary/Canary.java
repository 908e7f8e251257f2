package net.vallara.canary;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Leak watch for debug builds: an object handed to refWatcher.watch() once its owner is done
 * with it should be collected; if it is still reachable after a grace period and a GC, it is
 * logged as a probable leak. In release builds watching does nothing.
 */
public final class Canary {
    private static final String TAG = "Canary";
    /** How long a watched object may stay reachable before it counts as leaked. */
    private static final long GRACE_MILLIS = 5000;

    /** Does nothing until install() has run in a debuggable app. */
    public static volatile RefWatcher refWatcher = new RefWatcher(null);

    private Canary() {
    }

    public static synchronized void install(Application application, String version, long buildTime) {
        boolean debuggable = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (!debuggable || refWatcher.handler != null) {
            return;
        }
        HandlerThread thread = new HandlerThread("CanaryWatcher");
        thread.start();
        refWatcher = new RefWatcher(new Handler(thread.getLooper()));
        Log.i(TAG, "installed " + version + " (built " + buildTime + ")");
    }

    public static final class RefWatcher {
        private final Handler handler;

        RefWatcher(Handler handler) {
            this.handler = handler;
        }

        public void watch(Object watched) {
            if (handler == null || watched == null) {
                return;
            }
            final WeakReference<Object> reference = new WeakReference<>(watched);
            final String description = watched.getClass().getName() + "@"
                    + Integer.toHexString(System.identityHashCode(watched));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (reference.get() == null) {
                        return;
                    }
                    Runtime.getRuntime().gc();
                    System.runFinalization();
                    if (reference.get() != null) {
                        Log.w(TAG, "probable leak: " + description + " is still reachable");
                    }
                }
            }, GRACE_MILLIS);
        }
    }
}
