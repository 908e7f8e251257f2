package com.selrotor.booster;

/**
 * The user's answer to the data-consent question.
 */
public enum GdprState {
    UNKNOWN,
    ACCEPTED,
    DECLINED
}
