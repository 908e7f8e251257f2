/*
 * Menu model for a bottom navigation bar that rejects submenus, caps the menu at five items and
 * makes every added item exclusively checkable.
 */
package com.selrotor.booster;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.MenuItem;
import android.view.SubMenu;

public final class BottomNavigationMenu extends MenuBuilder {
  public BottomNavigationMenu(Context context) {
    super(context);
  }


  @Override
  public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
    throw new UnsupportedOperationException("BottomNavigationView does not support submenus");
  }

  @Override
  protected MenuItem addInternal(int groupId, int itemId, int order, CharSequence title) {
    // size() counts items already present, so with five added the sixth call sees 6 > 5 and throws
    // before dispatching is paused or anything is added.
    if (size() + 1 > 5) {
      throw new IllegalArgumentException("Maximum number of items supported by BottomNavigationView is 5. Limit can be checked with BottomNavigationView#getMaxItemCount()");
    }
    // Pausing dispatch lets the add and the exclusive-checkable change reach listeners as one
    // update once dispatching resumes.
    stopDispatchingItemsChanged();
    MenuItem item = super.addInternal(groupId, itemId, order, title);
    if (item instanceof MenuItemImpl) {
      ((MenuItemImpl) item).setExclusiveCheckable(true);
    }
    startDispatchingItemsChanged();
    return item;
  }
}
