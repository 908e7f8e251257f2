package com.selrotor.booster;

/**
 * An item that belongs to a heading row. When the adapter is initialized, a header that is not in
 * the list yet is shown right above its first item.
 */
public interface ExpandableItem<H extends ItemParent> {

    H getHeader();

    void setHeader(H header);
}
