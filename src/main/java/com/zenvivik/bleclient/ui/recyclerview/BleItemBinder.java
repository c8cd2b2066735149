/*
 * Binds each BleDeviceItem into a row inflated from the blec_ble_item layout. The item's name
 * fills the title, its position type picks one of four backgrounds so that stacked rows look
 * joined, and its numeric state sets the status text. onCreateViewHolder builds a holder once per
 * recycled row, and convert refills that holder on every bind.
 */
package com.zenvivik.bleclient.ui.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.binder.BaseItemBinder;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenvivik.bleclient.R;
import com.zenvivik.bleclient.bean.item.BleDeviceItem;

public class BleItemBinder extends BaseItemBinder<BleDeviceItem, BaseViewHolder> {
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blec_ble_item, parent, false);
        return new BaseViewHolder(view);
    }

    /**
     * Every branch of both switches sets the background or the text, including the defaults, so a
     * recycled row never keeps the look of the item it showed before.
     */
    @Override
    public void convert(@NonNull BaseViewHolder holder, @Nullable BleDeviceItem data) {
        holder.setText(R.id.tv_title, data.getName());

        // 根据 item 的位置类型，更新 item 的背景
        switch (data.getPositionType()) {
            case TOP:
                // 顶部 item
                holder.getView(R.id.item_root).setBackgroundResource(R.drawable.blec_bg_item_top);
                break;
            case MID:
                // 中间 item
                holder.getView(R.id.item_root).setBackgroundResource(R.drawable.blec_bg_item_mid);
                break;
            case BOTTOM:
                // 底部 item
                holder.getView(R.id.item_root).setBackgroundResource(R.drawable.blec_bg_item_bottom);
                break;
            // Any position type other than TOP, MID or BOTTOM is drawn as a standalone row.
            default:
                // 单个 item
                holder.getView(R.id.item_root).setBackgroundResource(R.drawable.blec_bg_item_single);
                break;
        }

        // 1: 连接中，2: 已连接
        switch (data.getState()) {
            case 2:
                holder.setText(R.id.tv_state, R.string.blec_item_connected);
                break;
            case 1:
                holder.setText(R.id.tv_state, R.string.blec_item_connecting);
                break;
            // Any other state clears the text. For example, state 3, which MyDeviceListView treats
            // as a failed connect, shows an empty status.
            default:
                holder.setText(R.id.tv_state, "");
                break;
        }
    }
}
