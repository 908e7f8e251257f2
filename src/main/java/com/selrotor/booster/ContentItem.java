/*
 * Content identified by a key, which holders use as map key.
 */
package com.selrotor.booster;

public interface ContentItem {

	String getContentKey();
}
