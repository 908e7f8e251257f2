package com.selrotor.booster;

/**
 * Handed to BaseGestureHandler.onDrag; no caller invokes it yet, so it declares no method.
 */
public interface FloatCallback {
}
