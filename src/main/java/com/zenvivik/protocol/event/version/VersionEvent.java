package com.zenvivik.protocol.event.version;

import com.zenvivik.protocol.VersionList;
import com.zenvivik.protocol.base.BaseEvent;

/**
 * A protocol version. Without an argument it carries the phone's own version.
 */
public class VersionEvent extends BaseEvent {

    private final int version;

    public VersionEvent() {
        this(VersionList.APP.QR);
    }

    public VersionEvent(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
