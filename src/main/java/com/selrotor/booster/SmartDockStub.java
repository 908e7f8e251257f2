package com.selrotor.booster;

/**
 * Main-process entry of the smart dock: starts the usage scan and predictor (SmartDockManager)
 * where the dock's popup asks for predictions. The notification side starts in :work.
 */
public class SmartDockStub {

    public static void init() {
        if (SmartDockCompat.isSmartDockSupported()) {
            SmartDockManager.getInstance();
        }
    }
}
