// Part of the stand-in for the AVL antivirus engine (com.avl.engine).
package com.avl.engine;

/**
 * The verdict on one scanned app or file.
 */
public class AVLAppInfo {
    private final int dangerLevel;
    private final String virusName;

    AVLAppInfo(int dangerLevel, String virusName) {
        this.dangerLevel = dangerLevel;
        this.virusName = virusName;
    }

    /** 0 when clean, above 0 for a threat. */
    public int getDangerLevel() {
        return dangerLevel;
    }

    /** The threat's name, "" when clean. */
    public String getVirusName() {
        return virusName;
    }
}
