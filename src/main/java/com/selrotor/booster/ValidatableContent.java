package com.selrotor.booster;

/**
 * UnconditionalContentHolder returns an item only when isValid3 is true.
 */
public interface ValidatableContent extends ContentItem {

	boolean isValid3();
}
