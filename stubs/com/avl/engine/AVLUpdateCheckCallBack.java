// Part of the stand-in for the AVL antivirus engine (com.avl.engine).
package com.avl.engine;

/**
 * Told when an update check starts and what it found.
 */
public interface AVLUpdateCheckCallBack {
    void updateCheckStart();

    void updateCheckEnd(AVLCheckUpdate update);
}
