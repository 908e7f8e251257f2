/*
 * Builds thread pools sized from the device's CPU count, whose worker threads are named from one
 * shared counter. createDefaultExecutor measures the CPUs with getAvailableProcessors and passes
 * the count to createExecutor.
 */
package com.selrotor.booster;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class ExecutorFactory {
    /**
     * Shared by every pool this factory creates, so thread numbers keep rising across pools rather
     * than restarting at 1.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            final int index = counter.incrementAndGet();
            return new Thread(r, "Processor Worker Thread #" + index);
        }
    };

    public static ThreadPoolExecutor createDefaultExecutor() {
        int availableProcessors = getAvailableProcessors();
        return createExecutor(availableProcessors);
    }

    public static ThreadPoolExecutor createExecutor(int availableProcessors) {
        // A non-positive argument falls back to the measured CPU count. Example: 8 gives a core
        // size of 8/2+1 = 5 and a maximum of 8, while 1 gives a core size of 1 and a maximum of 1.
        int queueCapacity = getAvailableProcessors();
        if (availableProcessors > 0) {
            queueCapacity = availableProcessors;
        }

        // The queue has no bound, so while the pool runs, tasks beyond the core threads wait here
        // rather than being rejected.
        final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(queueCapacity / 2 + 1, queueCapacity,
                60L, TimeUnit.SECONDS, workQueue,
                threadFactory, new ThreadPoolExecutor.AbortPolicy());
        // Idle threads, core ones included, exit after 60 seconds.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * 返回availableProcessors
     *
     * @return availableProcessors
     */
    public static int getAvailableProcessors() {
        int availableProcessors = 0;
        try {
            final File cpuInfoDir = new File("/sys/devices/system/cpu/");
            // Counts entries whose whole name is "cpu" plus one digit, so cpu0 to cpu9. If the
            // directory can't be listed, listFiles returns null, the length access throws, and the
            // runtime's count is used instead.
            File[] listFiles = cpuInfoDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return Pattern.matches("cpu[0-9]", file.getName());
                }
            });
            availableProcessors = listFiles.length;
        } catch (Exception e) {
            Logger3.log("libDevice", "AvailableProcessors:" + Runtime.getRuntime().availableProcessors());
            availableProcessors = Runtime.getRuntime().availableProcessors();
        }
        return availableProcessors;
    }
}
