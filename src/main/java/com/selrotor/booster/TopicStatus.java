package com.selrotor.booster;

/**
 * Status of an autopilot topic as its store reports it: enabled once a variation was assigned.
 */
public interface TopicStatus extends Enablable {
}
