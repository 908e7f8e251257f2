/*
 * Callback that UsageTracker runs after each addTags call, carrying no details.
 */
package com.selrotor.booster;

public interface TagListener {
    public void onTagsChanged();
}
