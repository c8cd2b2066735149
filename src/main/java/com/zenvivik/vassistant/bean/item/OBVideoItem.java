/*
 * Wraps one Uri as an immutable BaseOBItem whose getItemType returns 2, keeping it apart from the
 * bitmap items.
 */
package com.zenvivik.vassistant.bean.item;

import android.net.Uri;

public class OBVideoItem extends BaseOBItem {

    private final Uri uri;
    public OBVideoItem(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public int getItemType() {
        return 2;
    }
}
