package com.selrotor.booster;

/**
 * Settings a BasePanel is created with; no panel reads any yet.
 */
public class PanelConfig {
}
