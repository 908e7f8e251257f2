package com.selrotor.booster;

/**
 * A rule of the content recommendation, registered under its label: whether its content may be
 * recommended now.
 */
public interface ContentRule {
    String getLabel();

    default boolean isAvailable() {
        return true;
    }
}
