/*
 * Pairs a callback value with the Handler it should be delivered on, resolving the handler once at
 * construction.
 */
package com.selrotor.booster;

import android.os.Handler;

/**
 * @param <T> 回调函数
 */
public class CallbackHolder<T> {
    public T value;
    public Handler handler;

    /**
     * @param handler  回调线程
     */
    public CallbackHolder(T value, Handler handler) {
        this.value = value;
        this.handler = HandlerUtils.resolveHandler(handler);
    }
}
