/*
 * Handle to a built dialog that can display it and report whether it is visible.
 */
package com.selrotor.booster;

public interface DialogHandle {
    void show();
    boolean isShowing();
}
