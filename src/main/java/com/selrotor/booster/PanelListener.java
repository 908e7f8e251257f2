package com.selrotor.booster;

/**
 * Listener a BasePanel is created with; no panel calls it yet.
 */
public interface PanelListener {
}
