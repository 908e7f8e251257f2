/*
 * Lazily creates and starts one shared HandlerThread; the synchronized getter keeps concurrent
 * first calls from starting two.
 */
package com.selrotor.booster;

import android.os.HandlerThread;

public class ReceiverThreadProvider {
    private static HandlerThread thread;

    public static synchronized HandlerThread getThread(){
        if(thread == null){
            thread=new HandlerThread("device ReceiverThread");
            thread.start();
        }
        return thread;
    }
}
