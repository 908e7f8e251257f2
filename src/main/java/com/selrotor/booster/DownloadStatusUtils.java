/*
 * Sorts integer download status codes into groups using plain comparisons. One code can fall into
 * several groups; for example, -1 is retryable, waiting and cancel-or-stop.
 */
package com.selrotor.booster;

public class DownloadStatusUtils {
    
    // Negative status other than -2 and -5
    public static boolean isFatalError(int status) {
        return status < 0 && status != -2 && status != -5;
    }
    
    /**
     * 2 is the only non-negative code accepted here, and -5 is left out.
     */
    public static boolean isRetryable(int status) {
        return status == 2 ||
               status == -3 ||
               status == -1 ||
               status == -4 ||
               status == -2;
    }
    
    /**
     * A subset of isRetryable that leaves out 2 and -2.
     */
    public static boolean isWaitingState(int status) {
        return status == -3 ||
               status == -1 ||
               status == -4;
    }
    
    public static boolean isCancelOrStop(int status) {
        return status == -1 ||
               status == -2 ||
               status == -4 ||
               status == -5;
    }
}
