package com.selrotor.booster;

/**
 * Whether a named toggle is on.
 */
public enum ToggleStatus {
    ENABLED,
    DISABLED
}
