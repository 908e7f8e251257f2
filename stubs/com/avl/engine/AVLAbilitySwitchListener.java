// Part of the stand-in for the AVL antivirus engine (com.avl.engine).
package com.avl.engine;

/**
 * Told how a switch between the standard and the AVT (large database) ability modes goes.
 */
public interface AVLAbilitySwitchListener {
    void onStart();

    void onProgressUpdate(int percent);

    void onCancel(boolean isCancel);

    /** @param result negative on failure, 0 when switched */
    void onFinish(int result);
}
