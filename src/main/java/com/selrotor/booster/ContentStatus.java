/*
 * Reports whether content is available, plus a label for it.
 */
package com.selrotor.booster;

public interface ContentStatus {

	boolean isAvailable();

	String getLabel();
}
