package com.selrotor.booster;

/**
 * An item that can be matched against a search text.
 */
public interface ChildItem {

    /**
     * Returns true when this item matches the constraint and should stay visible.
     */
    boolean filter(String constraint);
}
