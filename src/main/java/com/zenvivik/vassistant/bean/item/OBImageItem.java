/*
 * Wraps one bitmap as an immutable BaseOBItem whose getItemType returns 1, the value that
 * separates it from the items of type 2 and 3.
 */
package com.zenvivik.vassistant.bean.item;

import android.graphics.Bitmap;

public class OBImageItem extends BaseOBItem {

    private final Bitmap image;
    public OBImageItem(Bitmap bitmap) {
        image = bitmap;
    }

    public Bitmap getImage() {
        return image;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
