/*
 * One-method callback that delivers a single asynchronous result, used for ad load and show
 * outcomes.
 */
package com.selrotor.booster;

public interface ResultCallback<T> {
    void onResult(T result);
}
