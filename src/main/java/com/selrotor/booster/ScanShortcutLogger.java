/*
 * Writes one fixed scan-shortcut-return line to Logger3 under the MSToggle tag.
 */
package com.selrotor.booster;

public class ScanShortcutLogger {
    public static void logReturn() {
        Logger3.log("MSToggle", "scan short cut return");
    }
}
