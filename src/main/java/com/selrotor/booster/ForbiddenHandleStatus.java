package com.selrotor.booster;

/**
 * Forbidden handle status
 */
public enum ForbiddenHandleStatus {
    /**
     * Forbidden handle status none
     */
    FORBIDDEN_HANDLE_NONE,
    /**
     * Forbidden handle status waiting
     */
    FORBIDDEN_HANDLE_WAITING,
    /**
     * Forbidden handle status restart
     */
    FORBIDDEN_HANDLE_RESTART,
    /**
     * Forbidden handle status downloading
     */
    FORBIDDEN_HANDLE_DOWNLOADING,
    /**
     * Forbidden handle status downloaded
     */
    FORBIDDEN_HANDLE_DOWNLOADED
}
