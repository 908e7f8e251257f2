/*
 * Default drag handler: onDrag ignores its deltas and callback.
 */
package com.selrotor.booster;

public class BaseGestureHandler {

    public void onDrag (float dx, float dy, FloatCallback callback) {
    }

}
