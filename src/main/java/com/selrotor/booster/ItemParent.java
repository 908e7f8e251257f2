package com.selrotor.booster;

/**
 * Marks an item that heads other rows: a section header, or a group that owns sub items. The
 * adapter reports the heading rows of its list through getHeaderItems.
 */
public interface ItemParent {
}
