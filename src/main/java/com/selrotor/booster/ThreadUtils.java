/*
 * True only on the main looper's thread; a thread without a looper gets false.
 */
package com.selrotor.booster;

import android.os.Looper;

public class ThreadUtils {
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
