/*
 * Enumerates run states: none, pause, canceled, error, end right now, retry delay and waiting
 * forbidden handler.
 */
package com.selrotor.booster;

/**
 * Run status
 */
public enum RunStatus {
    RUN_STATUS_NONE,
    RUN_STATUS_PAUSE,
    RUN_STATUS_CANCELED,
    RUN_STATUS_ERROR,
    RUN_STATUS_END_RIGHT_NOW,
    RUN_STATUS_RETRY_DELAY,
    RUN_STATUS_WAITING_FORBIDDEN_HANDLER
}
