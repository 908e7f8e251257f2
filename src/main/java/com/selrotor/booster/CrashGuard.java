/*
 * Keeps the process alive through a fixed set of known crash signatures. One guard re-runs the
 * main looper after ignorable main-thread throwables, and the other wraps the default
 * uncaught-exception handler to swallow ignorable worker-thread throwables. Swallowed throwables
 * are logged, printed and sent to CrashReporter, while all others are rethrown or handed to the
 * handler that was installed before. Every signature is matched by substring on the message, so a
 * throwable with a null message is never ignored.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

public final class CrashGuard {
    /**
     * Set once, so a second call does not post a second looper loop.
     */
    private static boolean mainLooperGuarded = false;
    /**
     * Holds the default handler that was in place before installUncaughtHandler replaced it;
     * non-ignored throwables are passed to it, and the install check reads it.
     */
    private static Thread.UncaughtExceptionHandler previousHandler;

    // Drops the first frame of the given owner class from the trace (and from all causes).
    private static void removeOwnerTrace(Throwable e, Object owner) {
        if (e != null) {
            // Causes are handled first, recursively; the self-cause check only stops the simplest
            // loop.
            if (e.getCause() != null && e.getCause() != e) {
                removeOwnerTrace(e.getCause(), owner);
            }
            // Copied into an ArrayList because the list from Arrays.asList is fixed-size and
            // cannot remove elements.
            List<StackTraceElement> stackTraces = new ArrayList(Arrays.asList(e.getStackTrace()));
            Iterator it = stackTraces.iterator();
            while (it.hasNext()) {
                StackTraceElement traceElement = (StackTraceElement) it.next();
                // Matches by the owner's runtime class name; the looper guard passes its anonymous
                // Runnable, so the frame dropped is that Runnable's run frame.
                if (TextUtils.equals(owner.getClass().getName(), traceElement.getClassName())) {
                    // The loop breaks right after this remove, so the iterator is never advanced
                    // after the list changes, and at most one frame per throwable is dropped.
                    stackTraces.remove(traceElement);
                    Logger3.debug("LWJLog", e.toString() + " removed trace at " + traceElement.toString());
                    break;
                }
            }
            e.setStackTrace((StackTraceElement[]) stackTraces.toArray(new StackTraceElement[stackTraces.size()]));
        }
    }

    /**
     * Decides whether a main-thread throwable matches a known benign signature. The else-if chain
     * checks these in order: a BadTokenException about a window token, or one
     * manufacturer-specific window-type denial; a RemoteServiceException about a bad notification;
     * an undeliverable broadcast; a job-status getUid failure or a startActivity call from outside
     * an Activity; and a NullPointerException thrown from an ad browser class.
     */
    private static boolean isIgnorableMainError(Throwable t) {
        boolean result = false;
        if (!(t == null || t.getClass() == null)) {
            String message = t.getMessage();
            if (message != null) {
                if ("android.view.WindowManager$BadTokenException".equals(t.getClass().getName()) && (message.contains("Unable to add window -- token android.os.BinderProxy") || (TextUtils.equals(Build.MANUFACTURER, "Philips") && message.contains("Unable to add window android.view.ViewRootImpl") && message.contains("permission denied for window type 2005")))) {
                    result = true;
                } else if ("RemoteServiceException".equals(t.getClass().getSimpleName()) && message.contains("Bad notification posted from package")) {
                    result = true;
                } else if (message.contains("can't deliver broadcast")) {
                    result = true;
                } else if (message.contains("int com.android.server.job.controllers.JobStatus.getUid()") || (message.contains("Calling startActivity() from outside of an Activity context") && message.contains("Is this really what you want?"))) {
                    result = true;
                } else if (NullPointerException.class.equals(t.getClass())) {
                    StackTraceElement[] traces = t.getStackTrace();
                    if (traces != null && traces.length > 0) {
                        int length = traces.length;
                        int i = 0;
                        while (i < length) {
                            if (TextUtils.isEmpty(traces[i].getClassName()) || !traces[i].getClassName().contains("com.mopub.common.MoPubBrowser")) {
                                i++;
                            } else {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Worker-thread counterpart: a TimeoutException is ignored only when its message names a
     * webview finalize timeout, and a package-manager-died message only when some stack frame
     * belongs to the bidding package checked below.
     */
    private static boolean isIgnorableWorkerError(Throwable t) {
        boolean result = false;
        if (!(t == null || t.getClass() == null)) {
            String message = t.getMessage();
            if (message != null) {
                if (TimeoutException.class.equals(t.getClass())) {
                    result = message.contains("timed out after") && message.contains("com.google.android.gms.ads.internal.webview") && message.contains("finalize");
                } else if (message.contains("Package manager has died")) {
                    StackTraceElement[] traces = t.getStackTrace();
                    if (traces != null) {
                        for (StackTraceElement trace : traces) {
                            String className = trace.getClassName();
                            if (className != null && className.contains("com.facebook.bidding")) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public static synchronized void installMainLooperGuard() {
        if (!mainLooperGuarded) {
            mainLooperGuarded = true;
            // Runs the main looper inside a catch so ignorable crashes don't kill the process.
            new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    // After an ignored throwable, Looper.loop is entered again and resumes
                    // dispatching the rest of the queue; the message that threw is not retried.
                    while (true) {
                        try {
                            Looper.loop();
                        } catch (Throwable t) {
                            if (CrashGuard.isIgnorableMainError(t)) {
                                Logger3.warn("CrashGuard", "Main thread Throwable ignored: " + t);
                                // Failures while logging or reporting are swallowed so they cannot
                                // break the loop being protected.
                                try {
                                    // Strips this Runnable's frame so the report points at the
                                    // real source rather than at the guard.
                                    CrashGuard.removeOwnerTrace(t, this);
                                    ThrowableExtension.printStackTrace(t);
                                    CrashReporter.getInstance().reportException(t);
                                } catch (Exception ign) {
                                }
                            } else {
                                CrashGuard.removeOwnerTrace(t, this);
                                // Non-ignorable throwables leave the loop and propagate out of the
                                // Runnable as the crash they would have been anyway.
                                throw t;
                            }
                        }
                    }
                }
            });
        }
    }

    public static synchronized void installUncaughtHandler(CrashHandlerConfig config) {
        // Skips the install when config is null or a previous handler has already been recorded.
        if (!(config == null || previousHandler != null)) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    // A CalledFromWrongThreadException first gets an extra report naming the
                    // current activity class and the thread, and then still goes through the
                    // normal decision below.
                    if (e.getClass().getName().contains("CalledFromWrongThreadException")) {
                        Activity activity = OptimizerApplication.getInstance().getCurrentActivity();
                        String threadName = thread.getName();
                        if (!(activity == null || TextUtils.isEmpty(threadName))) {
                            CrashReporter.getInstance().reportException(new Throwable("crashActivity:" + activity.getClass().getName() + "," + "threadName" + ":" + threadName));
                        }
                    }
                    // Only throwables on threads other than the main looper's thread can be
                    // swallowed here; main-thread throwables always go to the previous handler.
                    if (thread != Looper.getMainLooper().getThread() && CrashGuard.isIgnorableWorkerError(e)) {
                        Logger3.warn("CrashGuard", "Worker thread Throwable ignored: " + e);
                        try {
                            ThrowableExtension.printStackTrace(e);
                            CrashReporter.getInstance().reportException(e);
                        } catch (Exception e2) {
                        }
                    } else {
                        // Delegating keeps the prior crash behaviour for everything that is not
                        // ignored.
                        CrashGuard.previousHandler.uncaughtException(thread, e);
                    }
                }
            });
        }
    }
}
