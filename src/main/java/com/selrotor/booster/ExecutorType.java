/*
 * Picks which TaskExecutor queue a Dispatcher from forType posts to.
 */
package com.selrotor.booster;

public enum ExecutorType {
    MAIN, SERIAL, CONCURRENT
}
