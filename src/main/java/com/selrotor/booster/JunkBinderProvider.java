package com.selrotor.booster;

import android.os.IBinder;

import java.util.List;

/**
 * Supplies the binder JunkService returns on every bind: it runs one CacheCleaner scan at a time
 * on a thread of its own and cancels it on request.
 */
public class JunkBinderProvider {

    private static final JunkServiceBinder BINDER = new JunkServiceBinder();

    public static IBinder getBinder() {
        return BINDER;
    }

    private static class JunkServiceBinder extends CacheServiceLocator.CacheServiceProxy {
        private CacheCleaner running;

        @Override
        public synchronized void startClean(boolean junkCacheOnly, List<String> ignoredPaths, long minFileSize,
                CacheCleanServiceInterface listener) {
            if (running != null) {
                running.cancel();
            }
            running = new CacheCleaner(junkCacheOnly, ignoredPaths, minFileSize, listener);
            new Thread(running, "JunkScan").start();
        }

        @Override
        public synchronized void cancelClean() {
            if (running != null) {
                running.cancel();
                running = null;
            }
        }
    }
}
