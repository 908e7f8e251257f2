/*
 * Singleton that runs cache and data clearing over the accessibility service. The constructor
 * registers a listener that forwards window state and content change events to
 * onAccessibilityEvent, which posts them to the main thread and hands them to the current
 * processor. start, also posted to the main thread, picks a processor by mode; modes 1 and 2 then
 * walk pendingPackages one package at a time, with message 1 moving on to the next, while mode 3
 * runs once. finishSuccess, finishWithError and stop end a batch, and the first two post
 * onComplete or onError to callbackHandler. startTask runs a single processor and reports only to
 * its own listener.
 */
package com.selrotor.booster;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.accessibility.AccessibilityEvent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.device.clean.accessibility.task.SettingLaunchpad;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ClearCacheController {
    /**
     * Shared by batch runs and startTask; set to null when a run ends, so onAccessibilityEvent
     * then drops events.
     */
    public BaseTaskProcessor processor;

    private final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * The head is the package in progress; it is removed only after that package reports a result.
     */
    private final List<String> pendingPackages = new CopyOnWriteArrayList<>();

    private IAccessibilityProcessListener callback;

    /**
     * Counted when a package starts, not when it ends. Example: with three packages, the first
     * progress report is (1, 3, first package).
     */
    private volatile int processedCount = 0;

    private volatile int totalCount;
    private int retryCount= 5;

    public static ClearCacheController getInstance() {
        return InstanceHolder.instance;
    }

    private ClearCacheController() {
        AccessibilityServiceClient.getInstance().addListener(new AccessibilityServiceClient.AccessibilityListener() {
            @Override
            public void onReady() {
                Logger3.d("libDevice", "Accessibility Available");
            }

            @Override
            public void onEvent(final android.view.accessibility.AccessibilityEvent event) {
                // Only window state and content change events reach the processors.
                if (event != null && (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED))) {
                    onAccessibilityEvent(event);
                }
            }

            @Override
            public void onError(int error, String cause) {
                Logger3.d("libDevice", "Accessibility unavailable");
                // Has effect only while a batch is running, since finishWithError checks the
                // running flag.
                finishWithError(4, "Accessibility unavailable:" + cause + " code:" + error);
            }
        });
    }
    public void start(int mode, List<String> toProcessList,int timeout, IAccessibilityProcessListener callback) {
        start(mode, toProcessList,timeout, callback, null);
    }

    /**
     * @param mode
     * @param toProcessList 传入的为应用包名，一键清理模式下不使用
     * @param listener
     * @param handler       传入callback执行的线程
     */
    public void start(final int mode, final List<String> toProcessList,final int timeout, final IAccessibilityProcessListener listener, final Handler handler) {
        // Posting to the main thread keeps start on the same thread as event handling and message
        // 1.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A second start reports code 2 on the caller's handler and leaves the current
                // batch untouched.
                if (!running.compareAndSet(false, true)) {
                    // 已在运行
                    HandlerUtils.resolveHandler(handler).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                try {
                                    listener.onError(2, "already running:" + mode);
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        }
                    });
                } else {
                    // 开始运行
                    callback = listener;
                    // Assigned before the empty-list check so that finishWithError can post its
                    // error.
                    callbackHandler =HandlerUtils.resolveHandler(handler);
                    // Mode 3 ignores the list, so the counts from an earlier batch are left as
                    // they were.
                    if (mode != 3) {// 一键清理时，toProcessList未用到
                        if (toProcessList == null || toProcessList.isEmpty()) {
                            // running is already true here, so finishWithError resets it and
                            // reports code 3.
                            finishWithError(3, "toProcessList is empty");
                            return;
                        }
                        pendingPackages.clear();
                        pendingPackages.addAll(toProcessList);
                        totalCount = pendingPackages.size();
                        processedCount = 0;
                    }
                    retryCount = timeout;
                    switch (mode) {
                        case 1:
                            processor = new BatchClearDataProcessor();
                            processor.setTimeout(timeout);
                            notifyStarted();
                            processNext();
                            break;
                        case 2:
                            processor = new BatchClearCacheProcessor();
                            processor.setTimeout(timeout);
                            notifyStarted();
                            processNext();
                            break;
                        case 3:
                            processor = new OneTapClearCacheProcessor();
                            processor.setTimeout(timeout);
                            notifyStarted();
                            processOneTap();
                            break;
                    }
                }
            }
        });
    }

    private Handler callbackHandler;

    /**
     * Message 1 starts the next package. Going through the queue lets the processor's succeed or
     * finish return and null its callback first; calling processNext directly inside that callback
     * would let that null overwrite the callback that the new start has just set.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    processNext();
                    break;
            }
            return true;
        }
    });

    /**
     * Leaves running, pendingPackages and the batch listener alone; the processor is cleared once
     * it reports.
     */
    public void startTask(int mode,int timeout ,String packageName, ISingleTaskListener callback) {
        switch (mode) {

            case 32:
                processor = new ManualClearCacheProcessor();
                break;
            case 16:
                processor = new ForceStopProcessor();
                break;
        }

        processor.setTimeout(timeout);
        processor.start(packageName, new BaseTaskProcessor.Callback() {
            @Override
            public void onSucceeded() {
                if (callback != null) {
                    try {
                        callback.onSucceeded();
                    } catch (RemoteException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                processor = null;
            }

            @Override
            public void onFailed(int error, String cause) {
                if (callback != null) {
                    try {
                        callback.onFailed(error, cause);
                    } catch (RemoteException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                processor = null;
            }
        });
    }

    /**
     * Runs on the caller's thread. If a batch package is in progress, processor.cancel reports
     * code 1, which reaches finishWithError and posts onError; between packages, running is reset
     * without notifying the listener.
     */
    public void stop() {
        if (processor != null) {
            processor.cancel();
            processor = null;
        }
        if (running.compareAndSet(true, false)) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * processor.cancel may already have ended the batch through its callback, in which case this
     * finishWithError finds running false and does nothing.
     */
    public void cancel() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (processor != null) {
                    processor.cancel();
                }
                finishWithError(1, "Canceled");
            }
        });
    }

    public void onAccessibilityEvent(final AccessibilityEvent event) {
        // Events are handled on the main thread, like the processors' timeout messages.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (processor != null) {
                    processor.onEvent(event);
                }
            }
        });
    }

    /**
     * Processes only the head of the list; onPackageDone removes it and queues message 1, so an
     * empty list means every package has reported.
     */
    private void processNext() {
        if (running.get()) {
            if (pendingPackages.isEmpty()) {
                finishSuccess();
            } else {
                final String pkg = pendingPackages.get(0);
                processedCount++;
                Logger3.d("libDevice","processedCount："+processedCount+"/"+totalCount+" pkgName :-----------------"+pkg);
                processor.start(pkg, new BaseTaskProcessor.Callback() {
                    @Override
                    public void onSucceeded() {
                        onPackageDone(pkg);
                    }

                    private void onPackageDone(String pkg) {
                        notifyProgress(processedCount, totalCount, pkg);
                        pendingPackages.remove(0);
                        mainHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailed(int error, String cause) {
                        Logger3.d("libDevice","code:"+error+" failMsg:"+cause);
                        // Code 6, the processor's timeout, skips the package and continues; any
                        // other code ends the whole batch with that code and message.
                        if (error != 6) {
                            finishWithError(error, cause);
                        } else {
                            // 超时则跳过该应用
                            onPackageDone(pkg);
                        }
                    }
                });
            }
        }
    }

    private void processOneTap() {
        if (running.get()) {
            Logger3.d("libDevice","processOneTapClearCache");
            // Runs once with no package, and its result ends the batch directly.
            processor.start(null, new BaseTaskProcessor.Callback() {
                @Override
                public void onSucceeded() {
                    Logger3.d("libDevice","processOneTapClearCache process onSucceeded");
                    finishSuccess();
                }

                @Override
                public void onFailed(int error, String cause) {
                    Logger3.d("libDevice","processOneTapClearCache process onFailed");
                    finishWithError(error, cause);
                }
            });
        }
    }

    private void notifyStarted() {
        if (running.get()) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        try {
                            callback.onStart();
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            });
        }
    }

    private void notifyProgress(final int processed, final int total, final String pkg) {
        if (running.get()) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        try {
                            callback.onProgress(processed, total, pkg);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            });
        }
    }

    private void finishSuccess() {
        if (running.compareAndSet(true, false)) {
            SettingLaunchpad.closeLaunchpad();
            mainHandler.removeCallbacksAndMessages(null);
            // The posted task clears the fields only if callback still holds this listener, so a
            // newer run started meanwhile keeps its own listener.
            final IAccessibilityProcessListener listener = callback;
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        try {
                            listener.onComplete();
                            if (callback == listener) {
                                callbackHandler = null;
                                callback = null;
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            });
            processor = null;
        }
    }

    private void finishWithError(final int code, final String msg) {
        if (running.compareAndSet(true, false)) {
            SettingLaunchpad.closeLaunchpad();
            mainHandler.removeCallbacksAndMessages(null);
            final IAccessibilityProcessListener listener = callback;
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        try {
                            listener.onError(code, msg);
                            if (callback == listener) {
                                callbackHandler = null;
                                callback = null;
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            });
            processor = null;
        }
    }

    /**
     * The JVM creates the instance on the first getInstance call and class initialisation makes
     * that happen once.
     */
    static class InstanceHolder {
        private static final ClearCacheController instance = new ClearCacheController();
    }
}
