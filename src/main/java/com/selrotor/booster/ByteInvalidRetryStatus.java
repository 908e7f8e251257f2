package com.selrotor.booster;

/**
 * Byte invalid retry status
 */
public enum ByteInvalidRetryStatus {
    /**
     * Byte invalid retry status none
     */
    BYTE_INVALID_RETRY_STATUS_NONE,
    /**
     * Byte invalid retry status restart
     */
    BYTE_INVALID_RETRY_STATUS_RESTART,
    /**
     * Byte invalid retry status downloading
     */
    BYTE_INVALID_RETRY_STATUS_DOWNLOADING,
    /**
     * Byte invalid retry status downloaded
     */
    BYTE_INVALID_RETRY_STATUS_DOWNLOADED
}
