/*
 * Mutable static fields shared process-wide, starting at timestamp 0 and enabled.
 */
package com.selrotor.booster;

public class BoosterState {
    public static long timestamp = 0;
    public static boolean enabled = true;
}
