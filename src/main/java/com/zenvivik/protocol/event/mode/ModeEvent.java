package com.zenvivik.protocol.event.mode;

import com.zenvivik.protocol.base.BaseEvent;

/**
 * The pad mode in use on the phone.
 */
public class ModeEvent extends BaseEvent {

    private final int mode;

    public ModeEvent(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
