package com.selrotor.booster;

/**
 * UnconditionalContentHolder returns an item only when isValid is true.
 */
public interface ValidatableContent extends ContentItem {

	boolean isValid();
}
