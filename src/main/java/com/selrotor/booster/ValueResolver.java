/*
 * Resolves an int for a string key, given a string default value.
 */
package com.selrotor.booster;

public interface ValueResolver {
    int resolveValue(String key, String defaultValue);
}
