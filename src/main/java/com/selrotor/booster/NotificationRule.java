package com.selrotor.booster;

/**
 * A content rule of the reminders: one of the features whose reminders the content
 * recommendation weighs.
 */
public interface NotificationRule extends ContentRule {
}
