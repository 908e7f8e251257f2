/*
 * A callback interface with one no-argument method, onFinish.
 */
package com.selrotor.booster;

public interface ActionCallback {
    void onFinish();
}
