package com.zenvivik.protocol.event.text;

import com.zenvivik.protocol.base.BaseEvent;

/**
 * A text and the package id its packages are sent under.
 */
public class TextEvent extends BaseEvent {

    private final int packageId;
    private final String text;

    public TextEvent(int packageId, String text) {
        this.packageId = packageId;
        this.text = text;
    }

    public int getPackageId() {
        return packageId;
    }

    public String getText() {
        return text;
    }
}
