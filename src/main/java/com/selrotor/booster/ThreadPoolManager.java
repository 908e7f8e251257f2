/*
 * Holds one lazily created thread pool for the whole process, built with double-checked locking on
 * a volatile field so only one instance is made.
 */
package com.selrotor.booster;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private static volatile ThreadPoolManager instance;
    private ThreadPoolExecutor executor;

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    private ThreadPoolManager() {
        // Because the queue has no bound, tasks beyond the five core threads wait in the queue, so
        // queuing alone never grows the pool toward ten.
        this.executor = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue());
    }

    public ThreadPoolExecutor getExecutor() {
        return this.executor;
    }
}
