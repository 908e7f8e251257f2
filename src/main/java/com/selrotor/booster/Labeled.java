/*
 * Anything exposing a text label through getLabel.
 */
package com.selrotor.booster;

public interface Labeled {

	String getLabel();
}
