/*
 * Wraps one bitmap as an immutable BaseOBItem whose getItemType always returns 3, which sets it
 * apart from the sibling item classes.
 */
package com.zenvivik.vassistant.bean.item;

import android.graphics.Bitmap;

public class OBEndItem extends BaseOBItem {

    private final Bitmap image;

    public OBEndItem(Bitmap image) {
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }

    @Override
    public int getItemType() {
        return 3;
    }
}
