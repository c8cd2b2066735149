/*
 * Binder-based list adapter whose only registered item type is MenuItem, rendered by
 * MenuItemBinder.
 */
package com.zenvivik.vassistant.ui.recyclerview;

import com.chad.library.adapter.base.BaseBinderAdapter;
import com.zenvivik.vassistant.bean.item.MenuItem;

public class MenuListAdapter extends BaseBinderAdapter {

  public MenuListAdapter() {
    addItemBinder(MenuItem.class, new MenuItemBinder());
  }
}
