/*
 * Marker interface, declaring no methods, for objects held by SessionDelegateManager.
 */
package com.selrotor.booster;

public interface SessionDelegate {
}
