/*
 * Implements SessionDelegate without declaring any members of its own.
 */
package com.selrotor.booster;

public class NoOpSessionEventListener implements SessionDelegate {

}
