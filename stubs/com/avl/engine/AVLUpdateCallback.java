// Part of the stand-in for the AVL antivirus engine (com.avl.engine).
package com.avl.engine;

/**
 * Told how an engine and virus database update goes.
 */
public interface AVLUpdateCallback {
    void updateStart();

    void updateProgress(int percent);

    /** @param result negative on failure */
    void updateEnd(int result);
}
