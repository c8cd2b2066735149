package com.zenvivik.protocol.event.version;

import com.zenvivik.protocol.base.BaseIndex;

/**
 * 版本事件 index
 * 如果有 1 个版本，2 个字节
 * 版本：index = 1,2 - INDEX = 1
 */
public class VersionEventIndex extends BaseIndex {
    /**
     * Byte 0 is the event type, so the version occupies bytes 1 and 2.
     */
    public static final int VERSION_1 = 1;
    public static final int VERSION_2 = 2;
}
