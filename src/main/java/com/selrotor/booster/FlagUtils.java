/*
 * An int flag counts as true only when it equals 1; 0, 2 or -1 are all false.
 */
package com.selrotor.booster;

public class FlagUtils {
    public static boolean isTrue(int flag) {
        return 1 == flag;
    }
}
