/*
 * Multi-type adapter whose constructor registers BleItemBinder as its single binder, so it renders
 * BleDeviceItem entries.
 */
package com.zenvivik.bleclient.ui.recyclerview;

import com.chad.library.adapter.base.BaseBinderAdapter;
import com.zenvivik.bleclient.bean.item.BleDeviceItem;

public class BleListAdapter extends BaseBinderAdapter {
    public BleListAdapter() {
        addItemBinder(BleDeviceItem.class, new BleItemBinder());
    }
}
