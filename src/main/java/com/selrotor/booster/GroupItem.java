package com.selrotor.booster;

import java.util.List;

/**
 * An item that owns sub items. While expanded, the sub items follow it in the adapter's list;
 * collapsing takes them out again.
 */
public interface GroupItem<S> {

    boolean isExpanded();

    void setExpanded(boolean expanded);

    /**
     * How deep this group sits among nested groups; 0 for a group at the top of the list.
     */
    int getExpansionLevel();

    List<S> getSubItems();
}
