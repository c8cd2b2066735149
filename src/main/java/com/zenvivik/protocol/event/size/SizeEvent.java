package com.zenvivik.protocol.event.size;

import com.zenvivik.protocol.base.BaseEvent;

/**
 * The size of the phone's pad, sent so the glasses can scale its coordinates.
 */
public class SizeEvent extends BaseEvent {

    private final int width;
    private final int height;

    public SizeEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
