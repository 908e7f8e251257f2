// Part of the stand-in for the AVL antivirus engine (com.avl.engine), which no registry serves.
package com.avl.engine;

/**
 * Told about a whole-device scan (AVLEngine.scanAll) as it goes. This engine reports each app
 * through scanSingleIng and scanSingleEnd; it never calls the "Ex" variants or onCrash.
 */
public interface AVLScanListener {
    void scanStart();

    /** @param count how many apps the scan will go through */
    void scanCount(int count);

    /** @param program the label of the app about to be scanned */
    void scanSingleIng(String program);

    void scanSingleIngEx(String program, String infoID);

    /**
     * @param type        the danger level: 0 clean, above 0 a threat
     * @param name        the virus name, "" when clean
     * @param packageName the app's package
     * @param program     the app's label
     * @param path        the app's APK
     */
    void scanSingleEnd(int type, String name, String packageName, String program, String path);

    void scanSingleEndEx(int type, String program, String name, String path, String dataPath, String infoID);

    void scanFinished();

    /** The scan ended early through AVLEngine.stopScan. */
    void scanStop();

    void onCrash();
}
