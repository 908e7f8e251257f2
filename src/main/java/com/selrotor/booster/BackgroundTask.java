/*
 * Runs a subclass's doInBackground on an executor and reports the run to a TaskListener through
 * callBackHandler. execute or executeOnExecutor switches isRunning from false to true, posts
 * onStarted, then wraps doInBackground in a FutureTask and submits it. Each terminal report,
 * success or failure, must win a compare-and-set of isRunning from true to false. As a result, at
 * most one of onSucceeded or onFailed is posted per run, and the instance can be executed again
 * afterwards. cancel and cancelQuietly act on the FutureTask of the latest run.
 */
package com.selrotor.booster;

import android.os.Binder;
import android.os.Handler;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An reusable background task executor.
 * 可以复用的executor，使用起来比较简单;
 * 生成的task为isRunning状态时，不会在执行
 * 执行结果的回调统一放在callBackHandler中
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    /**
     * Failed with unknown exception.
     */
    public static final int FAIL_UNKNOWN = 0;
    /**
     * Failed due to task cancellation.
     */
    public static final int FAIL_CANCEL = 1;
    /**
     * Failed due to task is running.
     */
    public static final int FAIL_IS_RUNNING = 2;
    /**
     * Failed due to rejected by thread pool.
     */
    public static final int FAIL_REJECTED_EXECUTION = 3;
    /**
     * Failed during execution.
     */
    public static final int FAIL_EXCEPTION = 4;

    /**
     * Default executor for every instance, sized by ExecutorFactory from the CPU count.
     */
    private static final ThreadPoolExecutor GLOBAL_THREAD_POOL_EXECUTOR = ExecutorFactory.createDefaultExecutor();
    /**
     * Guards both entry and completion: it is set true on start and cleared by whichever terminal
     * report wins the compare-and-set.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(false);
    private final AtomicBoolean isCancelledQuietly = new AtomicBoolean(false);
    private volatile Executor processorDefaultExecutor = GLOBAL_THREAD_POOL_EXECUTOR;


    /**
     * Future of the most recent run; cancel reads it, so it is null before the first execute.
     */
    private FutureTask<Result> internalFutureTask;

    private TaskListener<Progress, Result> processorListener;
    private Handler callBackHandler;

    private BackgroundTask() {
    }

    /**
     * @param handler Handler for the {@link TaskListener} callbacks, resolved by
     *                {@link HandlerUtils#resolveHandler(Handler)};
     */
    public BackgroundTask(Handler handler, TaskListener<Progress, Result> listener) {
        this.processorListener = listener;
        // Every listener callback is posted to this handler, so listener methods run on its
        // thread.
        this.callBackHandler = HandlerUtils.resolveHandler(handler);
    }

    public BackgroundTask(TaskListener<Progress, Result> listener) {
        this(null, listener);
    }

    public final boolean isRunning() {
        return isRunning.get();
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(final Params... params) {
        return executeOnExecutor(processorDefaultExecutor, params);
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(final Executor executor, final Params... params) {

        // A second call while a run is in flight is not queued; it only posts onFailed with
        // FAIL_IS_RUNNING and leaves the running task untouched.
        if (!isRunning.compareAndSet(false, true)) {
            final Exception busy = new IllegalStateException("Cannot execute: the task is already running.");
            callBackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (processorListener != null) {
                        processorListener.onFailed(FAIL_IS_RUNNING, busy);
                    }
                }
            });
        } else {
            // Posted before submission, so onStarted sits in the handler queue ahead of any
            // progress or terminal callback from this run.
            postOnStarted();

            // One-slot holder that lets the callable reach its own FutureTask, which is created
            // after the callable; it is filled before submission, so call() always finds it set.
            final FutureTask<?>[] self = new FutureTask<?>[1];
            final TaskCallable<Params, Result> callable = new TaskCallable<Params, Result>() {
                @Override
                public Result call() throws Exception {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    final Result result = doInBackground(params);
                    Binder.flushPendingCommands();
                    // Success is posted from the worker thread unless cancel already marked the
                    // future cancelled; done() posts it again, but the compare-and-set in
                    // postOnSucceeded lets only the first post through.
                    if (!self[0].isCancelled()) {
                        postOnSucceeded(result);
                    }
                    return result;
                }
            };
            callable.params = params;

            internalFutureTask = new FutureTask<Result>(callable) {
                @Override
                public void run() {
                    // A quiet cancel that lands before the worker starts skips doInBackground,
                    // marks the future cancelled and frees the instance for another execute, with
                    // no callback at all.
                    if (!isCancelledQuietly.get()) {
                        super.run();
                    } else {
                        cancel(false);
                        isRunning.set(false);
                    }
                }

                @Override
                protected void done() {
                    // Reached after success, exception or cancel. An exception from doInBackground
                    // comes out of get() as ExecutionException and becomes FAIL_EXCEPTION. After
                    // cancel(), get() throws CancellationException, but cancel() has already
                    // cleared isRunning, so no second failure is posted.
                    if (!isCancelledQuietly.get()) {
                        try {
                            postOnSucceeded(get());
                        } catch (Exception e) {
                            postOnFailed(FAIL_EXCEPTION, e);
                        }
                    }
                }
            };

            self[0] = internalFutureTask;
            try {
                // A rejection clears isRunning through postOnFailed, so the instance can be
                // executed again.
                executor.execute(internalFutureTask);
            } catch (Exception e) {
                if (e instanceof RejectedExecutionException) {
                    postOnFailed(FAIL_REJECTED_EXECUTION, e);
                } else {
                    postOnFailed(FAIL_EXCEPTION, e);
                }
            }
        }
        return this;
    }

    /**
     * Cancels the background task;
     * @return {@code false} if the task could not be cancelled, typically because it has already
     * completed normally;
     * {@code true} otherwise
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        // FAIL_CANCEL is posted before the future is cancelled and clears isRunning, so once it is
        // posted, no success from this run follows; if the run had already finished, the post is a
        // no-op.
        postOnFailed(FAIL_CANCEL, new Exception("Cancelled"));
        final FutureTask<Result> task = internalFutureTask;
        return task != null && task.cancel(mayInterruptIfRunning);
    }

    /**
     * quiet cancel this task, do NOT call {@link TaskListener#onFailed(int, Exception)}; Note: onSucceeded(Object)
     * might still be called if the cancellation failed;
     * @return Always <tt>true</tt>
     */
    public boolean cancelQuietly() {
        // Only run() and done() read this flag; a doInBackground already in progress still
        // finishes, and call() can still post its success.
        isCancelledQuietly.set(true);
        return true;
    }


    protected abstract Result doInBackground(Params... params);

    @SafeVarargs
    protected final void postOnProgressUpdated(final Progress... values) {
        // Progress is dropped once a terminal report has cleared isRunning. Only the first value
        // of each batch is delivered, and a null or empty batch posts nothing.
        if (isRunning.get() && values != null && values.length != 0) {
            callBackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (processorListener != null) {
                        processorListener.onProgressUpdated(values[0]);
                    }
                }
            });
        }
    }

    private void postOnStarted() {
        if (isRunning.get()) {
            callBackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (processorListener != null) {
                        processorListener.onStarted();
                    }
                }
            });
        }
    }

    private void postOnSucceeded(final Result result) {
        // This compare-and-set makes success and failure exclusive per run and is what reopens the
        // task for execute.
        if (isRunning.compareAndSet(true, false)) {
            callBackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (processorListener != null) {
                        processorListener.onSucceeded(result);
                    }
                }
            });
        }
    }

    private void postOnFailed(final int failCode, final Exception exception) {
        // Same exclusivity as postOnSucceeded: a failure is posted only if no other terminal
        // report won first.
        if (isRunning.compareAndSet(true, false)) {
            callBackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (processorListener != null) {
                        processorListener.onFailed(failCode, exception);
                    }
                }
            });
        }
    }


    /**
     * public interface TaskListener
     */
    public interface TaskListener<Progress, Result> {

        /**
         * Invoked when the background task has been started.
         */
        void onStarted();

        /**
         * Invoked when the progress has been updated.
         * @param values Progress Values.
         */
        void onProgressUpdated(Progress values);

        /**
         * Invoked when the background task has been completed normally.
         * @param result Result.
         */
        void onSucceeded(Result result);

        /**
         * Invoked when error occurred.
         */
        void onFailed(int failCode, Exception exception);
    }

    //callable
    abstract static class TaskCallable<Params, Result> implements Callable<Result> {

        Params[] params;

        private TaskCallable() {
        }
    }

}
