/*
 * Lazily creates and starts one shared HandlerThread on first request; synchronized, so concurrent
 * callers get the same thread.
 */
package com.selrotor.booster;

import android.os.HandlerThread;

class BufferThreadHolder {

    private static HandlerThread thread;

    static synchronized HandlerThread getThread() {
        if (thread == null) {
            thread = new HandlerThread("SmartLockerBufferThread");
            thread.start();
        }
        return thread;
    }
}
