/*
 * Uses reflection to send work from android.app.QueuedWork through its own queue and to turn off
 * QueuedWork's finishers. Bit 1 of flush replaces the executor held inside QueuedWork's
 * single-thread executor with one that passes each task to queueWork. Bit 2 swaps the finishers
 * field for a collection that drops anything added to it. Queued runnables wait in sWork under
 * sWorkLock until a lazily started handler thread receives message 1 and runs them in batches.
 * Reflection failures are caught and printed or ignored, not thrown.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class QueuedWorkCompat {
    private static Field finishersField;
    /**
     * mLock lets only one batch run at a time in processPendingWork, while sWorkLock guards only
     * sWork and sHandler.
     */
    private static Object mLock = new Object();
    private static Class queuedWorkClass;
    private static Handler sHandler = null;
    private static final LinkedList<Runnable> sWork = new LinkedList();
    private static final Object sWorkLock = new Object();

    // Finisher queue that ignores everything added to it.
    static class NoOpConcurrentQueue<E> extends ConcurrentLinkedQueue<E> {
        private NoOpConcurrentQueue() {
        }

        @Override
        public E poll() {
            return null;
        }

        @Override
        public boolean add(E e) {
            return true;
        }
    }

    // Finisher list that ignores everything added to it.
    static class NoOpLinkedList<E> extends LinkedList<E> {
        private NoOpLinkedList() {
        }

        @Override
        public E poll() {
            return null;
        }

        @Override
        public boolean add(E e) {
            return true;
        }
    }

    static class QueuedWorkHandler extends Handler {
        QueuedWorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1, which queueWork sends, starts a run; other messages are ignored.
            if (msg.what == 1) {
                QueuedWorkCompat.runPendingWork();
            }
        }
    }

    static void runPendingWork() {
        processPendingWork();
    }

    public static void flush(int i) {
        // For example, flush(3) does both steps, flush(1) only reroutes the executor, flush(2)
        // only disables finishers, and flush(0) does nothing.
        if ((i & 1) != 0) {
            replaceExecutor();
        }
        if ((i & 2) != 0) {
            disableFinishers();
        }
    }

    // Swaps QueuedWork's executor for one that posts work to our own handler thread.
    private static void replaceExecutor() {
        // If the static call returns null, getClass throws inside setSuperclassField and the
        // exception is ignored, so nothing is replaced. The replacement's execute starts no worker
        // thread of its own and queues each task without delay.
        setSuperclassField(invokeStaticMethod("android.app.QueuedWork", "singleThreadExecutor", null, null), "e", new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()) {
            @Override
            public void execute(Runnable runnable) {
                QueuedWorkCompat.queueWork(runnable, false);
            }
        });
    }

    public static void queueWork(Runnable runnable, boolean z) {
        Handler a = getHandler();
        synchronized (sWorkLock) {
            sWork.add(runnable);
            // z picks a message delayed by 100 ms over an immediate one; either way, one message
            // drains everything queued so far.
            if (z) {
                a.sendEmptyMessageDelayed(1, 100);
            } else {
                a.sendEmptyMessage(1);
            }
        }
    }

    private static Handler getHandler() {
        Handler handler;
        synchronized (sWorkLock) {
            if (sHandler == null) {
                // The thread is created on first use while sWorkLock is held, so concurrent
                // callers share one handler.
                HandlerThread handlerThread = new HandlerThread("queued-work-looper", -2);
                handlerThread.start();
                sHandler = new QueuedWorkHandler(handlerThread.getLooper());
            }
            handler = sHandler;
        }
        return handler;
    }

    private static void processPendingWork() {
        // The start time is read only when logging is enabled.
        long currentTimeMillis = Logger3.isEnabled() ? System.currentTimeMillis() : 0;
        synchronized (mLock) {
            LinkedList linkedList;
            synchronized (sWorkLock) {
                // The batch is copied and sWork is cleared under sWorkLock, and any pending
                // message 1 is removed because this run covers it. The copy runs after sWorkLock
                // is released, so new work can be queued meanwhile.
                linkedList = (LinkedList) sWork.clone();
                sWork.clear();
                getHandler().removeMessages(1);
            }
            if (linkedList.size() > 0) {
                for (Runnable run : (LinkedList<Runnable>) linkedList) {
                    run.run();
                }
                if (Logger3.isEnabled()) {
                    Logger3.debug("SharedPreferencesOptimizer", "processing " + linkedList.size() + " items took " + (System.currentTimeMillis() - currentTimeMillis) + " ms");
                }
            }
        }
    }

    private static void disableFinishers() {
        replaceFinishers();
    }

    private static void replaceFinishers() {
        try {
            loadQueuedWorkClass();
            // From API 26 the field is sFinishers and gets a NoOpLinkedList; before that it is
            // sPendingWorkFinishers and gets a NoOpConcurrentQueue.
            if (Build.VERSION.SDK_INT >= 26) {
                replaceFinishersWithNoOpList();
            } else {
                replaceFinishersWithNoOpQueue();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @SuppressLint({"PrivateApi"})
    private static void loadQueuedWorkClass() throws ClassNotFoundException {
        if (queuedWorkClass == null) {
            queuedWorkClass = Class.forName("android.app.QueuedWork");
        }
    }

    private static void replaceFinishersWithNoOpQueue() throws Exception {
        ensureFinishersField();
        finishersField.set(null, new NoOpConcurrentQueue());
    }

    private static void replaceFinishersWithNoOpList() throws Exception {
        ensureFinishersField();
        finishersField.set(null, new NoOpLinkedList());
    }

    private static void ensureFinishersField() throws Exception {
        loadQueuedWorkClass();
        // The Field is looked up, made accessible and stripped of final only once, then cached for
        // later calls.
        if (finishersField == null) {
            finishersField = queuedWorkClass.getDeclaredField(getFinishersFieldName());
            finishersField.setAccessible(true);
            clearFinalModifier(finishersField);
        }
    }

    private static String getFinishersFieldName() {
        return Build.VERSION.SDK_INT >= 26 ? "sFinishers" : "sPendingWorkFinishers";
    }

    private static Object invokeStaticMethod(String className, String name, Class<?>[] parameterTypes, Object[] args) {
        try {
            Method declaredMethod = Class.forName(className).getDeclaredMethod(name, parameterTypes);
            declaredMethod.setAccessible(true);
            return declaredMethod.invoke(null, args);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static void setSuperclassField(Object obj, String name, Object value) {
        try {
            Field declaredField = obj.getClass().getSuperclass().getDeclaredField(name);
            declaredField.setAccessible(true);
            declaredField.set(obj, value);
        } catch (Exception ignored) {
        }
    }

    // Removes the final flag so the static field can be replaced.
    private static void clearFinalModifier(Field field) throws Exception {
        int sdkInt = Build.VERSION.SDK_INT;
        // API 23 and up edit Field.accessFlags, API 21 and 22 edit the backing ArtField, and below
        // 21 the flags stay as they are.
        if (sdkInt >= 23) {
            clearFinalFlagViaAccessFlags(field);
        } else if (sdkInt >= 21) {
            clearFinalFlagViaArtField(field);
        }
    }

    private static void clearFinalFlagViaAccessFlags(Field field) throws NoSuchFieldException, IllegalAccessException {
        Field declaredField = Field.class.getDeclaredField("accessFlags");
        declaredField.setAccessible(true);
        // -17 keeps every bit except 16, Modifier.FINAL. For example, private static final,
        // 2+8+16=26, becomes 10, private static.
        declaredField.setInt(field, field.getModifiers() & -17);
    }

    private static void clearFinalFlagViaArtField(Field field) throws Exception {
        Field declaredField = Field.class.getDeclaredField("artField");
        declaredField.setAccessible(true);
        Object obj = declaredField.get(field);
        declaredField = Class.forName("java.lang.reflect.ArtField").getDeclaredField("accessFlags");
        declaredField.setAccessible(true);
        declaredField.set(obj, Integer.valueOf(field.getModifiers() & -17));
    }
}
