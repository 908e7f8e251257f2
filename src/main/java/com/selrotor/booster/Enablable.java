package com.selrotor.booster;

/**
 * boolean holder with enabled state
 */

public interface Enablable {
    /**
     * @return whether it is enabled
     */
    public boolean isEnabled();
}
