/*
 * Lists delayed-retry states, from none through waiting and downloading to downloaded.
 */
package com.selrotor.booster;

public enum DelayRetryStatus {
    DELAY_RETRY_NONE, DELAY_RETRY_WAITING, DELAY_RETRY_DOWNLOADING, DELAY_RETRY_DOWNLOADED
}
