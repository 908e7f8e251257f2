package com.selrotor.booster;

/**
 * The host of a panel (the Context it runs in), told when the panel turns active or inactive.
 */
public interface PanelHost {
    void onActiveChanged(boolean active);
}
