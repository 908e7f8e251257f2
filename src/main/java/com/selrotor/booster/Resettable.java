/*
 * Declares one no-argument reset method for implementers to provide.
 */
package com.selrotor.booster;

public interface Resettable {

    void reset();
}
