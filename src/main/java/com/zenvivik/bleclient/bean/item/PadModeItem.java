/*
 * List item built on BaseItem that pairs a PadMode with a display name; both are fixed at
 * construction and read back through getters.
 */
package com.zenvivik.bleclient.bean.item;

import com.zenvivik.bleclient.bean.mode.PadMode;
import com.zenvivik.common.base.BaseItem;

public class PadModeItem extends BaseItem {
    private final PadMode mode;
    private final String name;

    public PadModeItem(PadMode mode, String name) {
        this.mode = mode;
        this.name = name;
    }

    public PadMode getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }
}
