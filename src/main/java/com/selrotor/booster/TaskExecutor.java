/*
 * Offers three ways to run work: the main looper, one background HandlerThread that runs tasks in
 * order, and a scheduled pool of four threads. The last two are created on first use with
 * double-checked locking on the class, so their fields are volatile. forType wraps one of the
 * three in a Dispatcher chosen by ExecutorType. All delays are in milliseconds.
 */
package com.selrotor.booster;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    /**
     * Built with the main looper explicitly, so posting works from any thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile Handler serialHandler;
    private static volatile ScheduledExecutorService executor;

    public static void postMain(Runnable runnable) {
        postMainDelayed(runnable, 0);
    }

    public static void postMainDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    public static void postSerial(Runnable runnable) {
        postSerialDelayed(runnable, 0);
    }

    public static void postSerialDelayed(Runnable runnable, long delay) {
        if (serialHandler == null) {
            synchronized (TaskExecutor.class) {
                if (serialHandler == null) {
                    // A single thread, so serial tasks with equal delays run one at a time in the
                    // order posted.
                    HandlerThread thread = new HandlerThread("APSerialThread");
                    thread.start();
                    serialHandler = new Handler(thread.getLooper());
                }
            }
        }
        serialHandler.postDelayed(runnable, delay);
    }

    public static void postConcurrent(Runnable runnable) {
        postConcurrentDelayed(runnable, 0);
    }

    public static void postConcurrentDelayed(Runnable runnable, long delay) {
        if (executor == null) {
            synchronized (TaskExecutor.class) {
                if (executor == null) {
                    executor = new AfterExecutePool(4, new NamedThreadFactory("APConcurrentThread"));
                }
            }
        }
        // schedule wraps the runnable in a Future, which afterExecute in AfterExecutePool then
        // inspects.
        executor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Every ExecutorType value has a case, so the result is non-null for any constant; each call
     * builds a new Dispatcher.
     */
    public static Dispatcher forType(final ExecutorType type) {
        Dispatcher dispatcher = null;
        switch (type) {
            case MAIN:
                dispatcher = new Dispatcher() {
                    @Override
                    public void dispatch(Runnable runnable) {
                        TaskExecutor.postMain(runnable);
                    }
                };
                break;
            case SERIAL:
                dispatcher = new Dispatcher() {
                    @Override
                    public void dispatch(Runnable runnable) {
                        TaskExecutor.postSerial(runnable);
                    }
                };
                break;
            case CONCURRENT:
                dispatcher = new Dispatcher() {
                    @Override
                    public void dispatch(Runnable runnable) {
                        TaskExecutor.postConcurrent(runnable);
                    }
                };
                break;
        }
        return dispatcher;
    }

    public interface Dispatcher {
        void dispatch(Runnable runnable);
    }

    static final class AfterExecutePool extends ScheduledThreadPoolExecutor {
        AfterExecutePool(int corePoolSize, ThreadFactory threadFactory) {
            super(corePoolSize, threadFactory);
        }

        /**
         * The pool hands the Future wrapper to afterExecute. Calling get on the finished task
         * rethrows any failure it stored, and that failure then escapes the worker thread as a
         * RuntimeException instead of staying hidden inside the Future.
         */
        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            Future<?> future = (Future<?>)r;
            try
            {
                future.get();
            }
            catch (Throwable e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Names threads as the prefix plus a counter starting at 1, for example APConcurrentThread1
     * and APConcurrentThread2, and makes them non-daemon at priority 5.
     */
    static class NamedThreadFactory implements ThreadFactory {
        private ThreadGroup group;
        private AtomicInteger threadCounter = new AtomicInteger(1);
        private String namePrefix;
        private int priority;

        NamedThreadFactory(String name) {
            configure(name, 5);
        }

        private void configure(String namePrefix, int priority) {
            SecurityManager securityManager = System.getSecurityManager();
            // Uses the security manager's thread group when one is installed, otherwise the group
            // of the thread that creates the factory.
            group = (securityManager != null) ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();

            this.namePrefix = namePrefix;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 lets the runtime pick its default.
            Thread thread = new Thread(group, r, namePrefix + threadCounter.getAndIncrement(), 0);
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != this.priority) {
                thread.setPriority(this.priority);
            }
            return thread;
        }
    }
}
