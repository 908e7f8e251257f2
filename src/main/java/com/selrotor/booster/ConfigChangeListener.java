package com.selrotor.booster;

/**
 * Told when the ad configuration in ConfigReader has changed.
 */
public interface ConfigChangeListener {
    void onConfigChanged();
}
