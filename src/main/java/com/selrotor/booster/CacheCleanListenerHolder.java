package com.selrotor.booster;

import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;

import java.util.List;

/**
 * Deletes files another feature found, such as the risky files a security scan left, off the
 * calling thread through the junk cleaner's CacheDeleteTask.
 */
public class CacheCleanListenerHolder {

    private CacheCleanListenerHolder() {
    }

    public static CacheCleanListenerHolder getInstance() {
        return Holder.INSTANCE;
    }

    /** @param listener told of each deleted file and of the end; may be null */
    @SuppressWarnings("unchecked")
    public void cleanFiles(List<HSCommonFileCache> files, BackgroundTask.TaskListener listener) {
        new CacheDeleteTask(listener).execute(files);
    }

    private static class Holder {
        private static final CacheCleanListenerHolder INSTANCE = new CacheCleanListenerHolder();
    }
}
