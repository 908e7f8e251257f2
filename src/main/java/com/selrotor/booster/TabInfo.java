package com.selrotor.booster;

/**
 * A content rule of a home tab, named by the tab's label.
 */
public interface TabInfo extends ContentRule {
}
