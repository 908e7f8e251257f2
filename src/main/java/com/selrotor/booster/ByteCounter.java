/*
 * Contract that turns a requested long byte count into an int limit.
 */
package com.selrotor.booster;

public interface ByteCounter {
    int limitBytes(long requested);
}
