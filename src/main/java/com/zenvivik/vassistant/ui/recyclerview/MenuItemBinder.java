/*
 * Renders one MenuItem row for a binder-based adapter: it inflates the menu_item layout, fills the
 * icon and title, and picks the row background from the item's position type so grouped rows can
 * show top, middle, bottom or standalone backgrounds.
 */
package com.zenvivik.vassistant.ui.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.binder.BaseItemBinder;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenvivik.vassistant.R;
import com.zenvivik.vassistant.bean.item.MenuItem;

public class MenuItemBinder extends BaseItemBinder<MenuItem, BaseViewHolder> {
  @NonNull
  @Override
  public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, parent, false);
    return new BaseViewHolder(itemView);
  }

  @Override
  public void convert(@NonNull BaseViewHolder holder, MenuItem data) {
    holder.setImageResource(R.id.iv_icon, data.getIconRes());
    holder.setText(R.id.tv_title, data.getTitle());

    // The background is set on every bind, so a recycled row never keeps the previous item's
    // shape; any position type other than TOP, MID or BOTTOM gets the standalone drawable.
    switch (data.getPositionType()) {
      case TOP:
        holder.getView(R.id.item_root).setBackgroundResource(R.drawable.bg_menu_item_top);
        break;
      case MID:
        holder.getView(R.id.item_root).setBackgroundResource(R.drawable.bg_menu_item_mid);
        break;
      case BOTTOM:
        holder.getView(R.id.item_root).setBackgroundResource(R.drawable.bg_menu_item_bottom);
        break;
      default:
        holder.getView(R.id.item_root).setBackgroundResource(R.drawable.bg_menu_item_single);
    }
  }
}
